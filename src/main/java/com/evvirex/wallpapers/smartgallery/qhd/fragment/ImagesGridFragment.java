/*
 * Shows a paged, endlessly scrolling grid of images for a category, a search tag, or the account's
 * favorites (category "-1") or history (category "-2"). refreshViews resets paging, installs a
 * fresh ImagesAdapter and starts a GetImagesTask, and scroll listeners call loadMore for later
 * pages while totalCount exceeds pageCount. Results return through the ImagesCallback methods:
 * onResponseReceived parses the JSON into the adapter. Favorites and history first pass through
 * SyncImagesTask, which fills the adapter after background syncing. The offline label, retry
 * button and empty-state text are switched to match offline state, empty results and errors.
 */
package com.evvirex.wallpapers.smartgallery.qhd.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvirex.wallpapers.smartgallery.qhd.R;
import com.evvirex.wallpapers.smartgallery.qhd.Utils;
import com.evvirex.wallpapers.smartgallery.qhd.adapter.ImagesAdapter;
import com.evvirex.wallpapers.smartgallery.qhd.background.GetImagesTask;
import com.evvirex.wallpapers.smartgallery.qhd.background.ImagesCallback;
import com.evvirex.wallpapers.smartgallery.qhd.entity.ImageEntity;
import com.evvirex.wallpapers.smartgallery.qhd.view.EndlessRecyclerOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ImagesGridFragment extends Fragment implements ImagesCallback {
    /**
     * These are the argument keys: a category instance sets the first two, and a search instance
     * sets only the search tag.
     */
    private static final String ARG_CATEGORY_ID = "categoryid";
    private static final String ARG_SORTING_TYPE = "sortingtype";
    private static final String ARG_SEARCH_TAG = "searchtag";

    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    private GetImagesTask getImagesTask;
    private TextView noImagesView, offlineLabel;
    private Button refreshButton;
    private ImagesAdapter imagesAdapter;
    private String categoryId, sortingType, tag;

    /**
     * Starts at -1, so no page after the first is requested until setTotalCount stores a real
     * total. The scroll listeners compare it against pageCount.
     */
    private int totalCount = -1;
    /**
     * pageCount is the index of the next page to request. currentPosition is a grid position to
     * restore on resume, and -1 means there is none.
     */
    private int pageCount, currentPosition;
    /**
     * True from onCreateView until onDestroyView, and reported through isRunning() so callbacks
     * can tell whether the view still exists.
     */
    private boolean isRunning;

    /**
     * Appends to the adapter, so refreshViews must already have created it.
     */
    public void updateList(ArrayList<ImageEntity> imageList) {
        imagesAdapter.addItems(imageList);
    }

    /**
     * Does nothing before an adapter exists. Otherwise it passes the queue of like changes on to
     * the adapter.
     */
    public void updateLikes(HashMap<Integer, Boolean> likeQueue) {
        if (imagesAdapter != null)
            imagesAdapter.updateLikes(likeQueue);
    }

    public void updateCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * A value of -1 is ignored, so an unknown count leaves the current page index alone.
     */
    public void updatePageCount(int pageCount) {
        if (pageCount != -1)
            this.pageCount = pageCount;
    }

    /**
     * The category id and sorting mode go into the arguments Bundle, so they are kept across
     * fragment recreation and read back in onCreate.
     */
    public static ImagesGridFragment newInstance(String catId, String sortingMode) {
        ImagesGridFragment fragment = new ImagesGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, catId);
        args.putString(ARG_SORTING_TYPE, sortingMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Leaves the category id null; the non-null tag is what makes refreshViews and loadMore send
     * search requests.
     */
    public static ImagesGridFragment newSearchInstance(String tag) {
        ImagesGridFragment fragment = new ImagesGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    public ImagesGridFragment() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The first visible position is read from the old manager before it is replaced, so the
        // same item can be scrolled back into view.
        GridLayoutManager oldManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
        int oldPosition = oldManager.findFirstVisibleItemPosition();

        // The column count is recomputed for the new configuration, for example after a rotation.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), Utils.GetNumOfCol(getActivity()));
        mRecyclerView.setLayoutManager(manager);

        // The old scroll listener is bound to the old manager, so it is removed and a new one is
        // attached to the new manager.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                // Both favorites and history are left out of paging here; refreshViews loads each
                // of them in a single request.
                if (totalCount > pageCount && !"-1".equals(categoryId) && !"-2".equals(categoryId))
                    loadMore();
            }
        });

        mRecyclerView.scrollToPosition(oldPosition);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        // currentPosition starts at 0, so the first resume scrolls to the top. After that, the -1
        // sentinel blocks scrolling until updateCurrentPosition stores a new position.
        if (currentPosition != -1) {
            ((GridLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(currentPosition, 0);
            currentPosition = -1;
        }
        // Redraws all rows so that any data changed while the fragment was paused is shown.
        if (imagesAdapter != null)
            imagesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Keys missing from the arguments give null. A search instance therefore has a null
            // categoryId and sortingType, and a category instance has a null tag.
            categoryId = getArguments().getString(ARG_CATEGORY_ID);
            sortingType = getArguments().getString(ARG_SORTING_TYPE);
            tag = getArguments().getString(ARG_SEARCH_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_grid, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        isRunning = true;

        final GridLayoutManager manager = new GridLayoutManager(getActivity(), Utils.GetNumOfCol(getActivity()));
        mRecyclerView.setLayoutManager(manager);

        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                // Favorites ("-1") are not paged. A new page is requested only while totalCount is
                // above pageCount: with totalCount 3, pages 1 and 2 load after the first, then
                // loading stops.
                if (totalCount > pageCount && !"-1".equals(categoryId))
                    loadMore();
            }
        });

        noImagesView = (TextView) rootView.findViewById(R.id.noImagesView);
        offlineLabel = (TextView) rootView.findViewById(R.id.labelOffline);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        refreshButton = (Button) rootView.findViewById(R.id.tryAgain);
        // Retry runs the online check again and, if the device is online, restarts loading from
        // page 0.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshViews();
            }
        });

        // Both stay hidden until refreshViews finds the device offline or a failed response leaves
        // the grid empty.
        offlineLabel.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);

        // Every branch calls refreshViews. A null or non-numeric categoryId, as in search
        // instances, makes parseInt throw, and the catch does the same.
        try {
            switch (Integer.parseInt(categoryId)) {
                case -1:
                    refreshViews();
                    break;
                case -2:
                    refreshViews();
                    break;
                default:
                    refreshViews();
                    break;
            }
        } catch (Exception e) {
            refreshViews();
        }

        return rootView;
    }

    private void loadMore() {
        // No request is made while getImagesTask reports it is still running, so pages are fetched
        // one at a time.
        if (!getImagesTask.isRunning()) {
            progressBar.setVisibility(View.VISIBLE);
            // A new task instance is made for each page. The post-increment sends the current
            // pageCount and then advances it: for example, "1" is sent and pageCount becomes 2.
            getImagesTask = new GetImagesTask(ImagesGridFragment.this);
            if (tag == null)
                getImagesTask.execute(categoryId, sortingType, Integer.toString(pageCount++));
            else
                getImagesTask.execute(tag, Integer.toString(pageCount++));
        }
    }

    private void refreshViews() {
        // When offline, only the offline label and retry button are shown, and nothing is
        // requested.
        if (!Utils.IsOnline(getActivity())) {
            offlineLabel.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.VISIBLE);
        } else {
            offlineLabel.setVisibility(View.GONE);
            refreshButton.setVisibility(View.GONE);
            // A request that is still running is left alone, so repeated retries do not start
            // parallel loads.
            if (getImagesTask == null || !getImagesTask.isRunning()) {
                // Paging restarts at 0, and a new empty adapter replaces the old one, so
                // previously loaded images are dropped.
                pageCount = 0;
                progressBar.setVisibility(View.VISIBLE);
                imagesAdapter = new ImagesAdapter(getActivity(), new ArrayList<ImageEntity>(), sortingType, pageCount, tag, totalCount);
                mRecyclerView.setAdapter(imagesAdapter);
                getImagesTask = new GetImagesTask(ImagesGridFragment.this);
                // History and favorites are fetched in one request by URL, with the URI-encoded
                // account email and no page number. Other cases send the category and sorting, or
                // the tag, together with page "0", which leaves pageCount at 1.
                if (categoryId != null && categoryId.equals("-2")) {
                    getImagesTask.execute("http://gallery-api.example:90/api/v6/wallpaper/history/" + Uri.encode(Utils.GetAccountEmail(getActivity())));
                } else if (categoryId != null && categoryId.equals("-1")) {
                    getImagesTask.execute("http://gallery-api.example:90/api/v6/wallpaper/favorites/" + Uri.encode(Utils.GetAccountEmail(getActivity())));
                } else if (tag == null) {
                    getImagesTask.execute(categoryId, sortingType, Integer.toString(pageCount++));
                } else {
                    getImagesTask.execute(tag, Integer.toString(pageCount++));
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        isRunning = false;
        super.onDestroyView();
    }

    @Override
    public void onResponseReceived(int requestCode, String result) {
        switch (requestCode) {
            case RESULT_OK:
                try {
                    // An empty body skips parsing but still updates the empty-state views below. A
                    // null result throws here and is handled by the catch.
                    if (!result.equals("")) {
                        ArrayList<ImageEntity> imageList = Utils.ParseJsonImages(result, this);

                        // the sync task updates the views itself when it finishes
                        if (categoryId != null && categoryId.equals("-1")) {
                            // Leaving the switch here skips the visibility updates below, so the
                            // progress bar stays visible until the sync task finishes.
                            new SyncImagesTask(imageList).execute(SyncImagesTask.LIKE_TYPE);
                            break;
                        } else if (categoryId != null && categoryId.equals("-2")) {
                            // History entries are passed through Utils.SyncHistory in the
                            // background before they reach the adapter.
                            new SyncImagesTask(imageList).execute(SyncImagesTask.HIST_TYPE);
                            break;
                        } else
                            imagesAdapter.addItems(imageList);
                    }
                    // If the adapter is still empty after this response, the empty-state text
                    // replaces the grid.
                    if (imagesAdapter.getItemCount() == 0) {
                        mRecyclerView.setVisibility(View.GONE);
                        refreshButton.setVisibility(View.GONE);
                        noImagesView.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        refreshButton.setVisibility(View.GONE);
                        noImagesView.setVisibility(View.GONE);
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    // On a parse or other failure, the retry button appears only if nothing has
                    // been loaded yet, so earlier pages stay visible. The exception is reported
                    // through Utils.SendException.
                    progressBar.setVisibility(View.GONE);
                    if (imagesAdapter.getItemCount() == 0) {
                        refreshButton.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.GONE);
                    }
                    Utils.SendException(e);
                }
                break;
            case RESULT_ERROR:
                // A failed request shows the retry button only when the grid is empty.
                if (imagesAdapter.getItemCount() == 0) {
                    refreshButton.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void setTotalCount(int totalCount) {
        // A value of -1 is ignored. A real total is stored both here and in the adapter so the two
        // agree, which means the adapter must already exist.
        if (totalCount != -1)
            this.totalCount = imagesAdapter.totalCount = totalCount;
    }

    /**
     * Runs Utils.SyncLikes or Utils.SyncHistory over the parsed list on a background thread, then
     * adds the result to the adapter and updates visibility on the UI thread.
     */
    private class SyncImagesTask extends AsyncTask<Integer, Void, Void> {
        public static final int LIKE_TYPE = 0;
        public static final int HIST_TYPE = 1;

        private ArrayList<ImageEntity> imageEntityArrayList;

        private SyncImagesTask(ArrayList<ImageEntity> items) {
            this.imageEntityArrayList = items;
        }

        @Override
        protected Void doInBackground(Integer... for_query) {
            // Only the first parameter is read. A value other than LIKE_TYPE or HIST_TYPE leaves
            // the list unchanged.
            switch (for_query[0]) {
                case LIKE_TYPE:
                    imageEntityArrayList = Utils.SyncLikes(imageEntityArrayList);
                    break;
                case HIST_TYPE:
                    imageEntityArrayList = Utils.SyncHistory(imageEntityArrayList);
                    break;
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Any exception while updating the adapter or the views is reported and otherwise
            // ignored.
            try {
                imagesAdapter.addItems(imageEntityArrayList);
                progressBar.setVisibility(View.GONE);
                if (imagesAdapter.getItemCount() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.GONE);
                    noImagesView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    refreshButton.setVisibility(View.GONE);
                    noImagesView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                Utils.SendException(e);
            }
        }
    }
}
