// Stand-in for the support library's NonNull annotation, written for this build.
package android.support.annotation;

public @interface NonNull {
}
