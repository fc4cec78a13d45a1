/*
 * Provides the shared machinery for the paged music lists: subclasses supply their views, column
 * count, item layout and a getData request, and this class wires the RecyclerView, adapter and
 * scroll-driven paging around them. Each result reaches dataConsumer, which appends items to both
 * mainData and the adapter and reads the next link's offset to decide whether another page exists.
 * Scrolling to the last row calls requestNextPage, which passes that offset back into getData.
 * mainData outlives the view, so a recreated view is refilled from it. Tapped songs become a
 * playback queue built from the playable songs loaded so far.
 */
package jp.co.zenratix.neplayer.applemusic.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.core.util.Consumer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zenratix.neplayer.CommonAlertDialogFragment;
import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.applemusic.adapter.CommonDataBindingAdapter;
import jp.co.zenratix.neplayer.applemusic.api.AppleSoundWaveHelper;
import jp.co.zenratix.neplayer.applemusic.api.models.ApplePager;
import jp.co.zenratix.neplayer.applemusic.api.models.song.SongData;
import jp.co.zenratix.neplayer.applemusic.interfaces.BaseListItemClickListener;
import jp.co.zenratix.neplayer.applemusic.interfaces.IRecyclerView;
import jp.co.zenratix.neplayer.util.AppleMusicUtil;
import jp.co.zenratix.neplayer.util.ApplePlayContentBuilder;
import jp.co.zenratix.neplayer_ver2.R;

import retrofit.RetrofitError;

public abstract class AppleListBaseFragment extends AppleBaseFragment implements IRecyclerView, BaseListItemClickListener {

    /**
     * isLoading blocks further scroll-triggered requests while one is in flight; hasNext and
     * nextOffset come from the last page's next link and decide whether, and from where, the next
     * page is fetched.
     */
    private boolean isLoading;
    private boolean hasNext;
    private int nextOffset;
    /**
     * Accumulates every loaded item across pages; it is kept apart from the view so onViewCreated
     * can refill a recreated adapter without fetching again.
     */
    private List<Object> mainData = new ArrayList<>();
    private CommonDataBindingAdapter commonDataBindingAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Clearing isLoading lets a later scroll try again; the paging state is otherwise left
     * unchanged.
     */
    Consumer<RetrofitError> errorConsumer = new Consumer<RetrofitError>() {
        @Override
        public void accept(RetrofitError retrofitError) {
            isLoading = false;
            showRetrofitError(retrofitError);
        }
    };

    Consumer<ApplePager> dataConsumer = new Consumer<ApplePager>() {
        @Override
        public void accept(ApplePager pager) {
            isLoading = false;
            // hasNext is reset first, so a null pager or an error payload stops further paging.
            hasNext = false;
            showHideLoading(false);
            if (pager != null) {
                if (pager.errors != null) {
                    showAppleApiError(pager.errors);
                } else {
                    hasNext = (pager.next != null);
                    if (pager.next != null) {
                        String next = pager.next;
                        // The next link is a relative path, so a fixed base address is prepended
                        // only so that Uri can read its query; for example, a path ending in
                        // "?offset=25" sets nextOffset to 25, while a missing or non-numeric
                        // offset ends paging.
                        Uri uri = Uri.parse("https://api.music.apple.com/v1" + next);
                        String offset = uri.getQueryParameter("offset");
                        if (offset != null) {
                            try {
                                nextOffset = Integer.parseInt(offset);
                            } catch (Exception e) {
                                hasNext = false;
                            }
                        } else {
                            hasNext = false;
                        }
                    }
                    // Items go to both mainData and the adapter so that the two stay in the same
                    // order.
                    if (pager.data != null) {
                        mainData.addAll(pager.data);
                        commonDataBindingAdapter.addData(pager.data);
                    }
                    // Checked after appending, so the empty message appears only when no page so
                    // far has produced an item.
                    if (mainData.size() == 0) {
                        showNoItem(getString(R.string.label_list_noitem));
                    }
                }
            }
        }
    };

    public abstract int getColumnsCount();

    public abstract Object getExtraListItemClickListener();

    public abstract String getTitleText();

    /**
     * Implementations report through one of the two consumers; the data consumer appends, so a
     * full reload has to call clearCurrentData first, as the For You screen does.
     */
    public abstract void getData(int nextOffet,Consumer<ApplePager> dataConsumer, Consumer<RetrofitError> errorConsumer);

    /**
     * Filters mainData down to playable songs in their list order; other item types and songs
     * without a store id are dropped, so positions here can be lower than adapter positions.
     */
    private List<SongData> getCurrentPlaylist() {
        List<SongData> list = new ArrayList<>();
        for (Object item : mainData) {
            if (item instanceof SongData) {
                SongData track = (SongData) item;
                if (isPlayable(track)) {
                    list.add(track);
                }
            }
        }
        return list;
    }
    @Override
    public boolean hasMorePage() {
        return hasNext;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        changeTitle(getTitleText());
        ((NePlayerApplication)getActivity().getApplication()).sendScreenView(getActivity(), getTitleText());
    }

    /**
     * Must run after the subclass has inflated its views; with no RecyclerView it returns early
     * and leaves the adapter null.
     */
    private void initRecycler() {
        if (getRecyclerView() == null) {
            return;
        }
        if (getColumnsCount() > 1) {
            // GridLayoutManager extends LinearLayoutManager, so one field serves both, and the
            // scroll listener can call findLastVisibleItemPosition either way.
            linearLayoutManager = new GridLayoutManager(getActivity(), getColumnsCount());
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
        }
        RecyclerView recyclerView = getRecyclerView();
        recyclerView.setLayoutManager(linearLayoutManager);
        commonDataBindingAdapter = new CommonDataBindingAdapter(this, this);
        commonDataBindingAdapter.setExtraListener(getExtraListItemClickListener());
        recyclerView.setAdapter(commonDataBindingAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (isLoading || !hasNext) {
                    return;
                }
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Loads the next page once the very last item becomes visible; for example, with
                // 25 items, position 24 coming into view triggers the request at the stored
                // offset.
                if (lastVisibleItem == totalItemCount - 1) {
                    requestNextPage();
                }
            }
        });
    }

    /**
     * A song counts as playable only when its play parameters exist and yield a store id.
     */
    private boolean isPlayable(SongData data) {
        boolean ret = (data != null && data.attributes != null && data.attributes.playParams != null);
        if (!ret) return false;
        String id = AppleMusicUtil.getDefault().getStoreId(data.attributes.playParams);
        return id != null;
    }

    /**
     * Only these list types show a sound wave; the search details screen qualifies only when its
     * searchType argument is "songs".
     */
    private boolean needToShowSoundWave() {
        boolean ret = (this instanceof AppleAlbumDetailsFragment) ||
                (this instanceof AppleMySongsFragment) ||
                this instanceof ApplePlayListSongsFragment ||
                (this instanceof AppleSearchDetailsFragment && getArguments() != null
                        && "songs".equals(getArguments().getString("searchType")));
        return ret;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Hands the current adapter to the shared sound-wave helper while the screen is visible;
        // onStop stops listening before calling super.
        if (needToShowSoundWave()) {
            AppleSoundWaveHelper soundWaveHelper = AppleSoundWaveHelper.getInstance(getActivity());
            soundWaveHelper.setCurrentAdapter(commonDataBindingAdapter);
            soundWaveHelper.startListening();
        }
    }

    @Override
    public void onStop() {
        if (needToShowSoundWave()) {
            AppleSoundWaveHelper soundWaveHelper = AppleSoundWaveHelper.getInstance(getActivity());
            soundWaveHelper.stopListening();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecycler();
        // On the first view, page one is fetched; after the view is recreated, mainData still
        // holds the earlier pages and is replayed into the new adapter.
        if (mainData == null || mainData.size() == 0) {
            requestNextPage();
        } else {
            commonDataBindingAdapter.replaceData(mainData);
        }
    }
    private void requestNextPage() {
        isLoading = true;
        // The full-screen spinner shows only for the first page; later pages load behind the
        // existing rows.
        if (mainData.size() == 0) {
            showHideLoading(true);
        }
        getData(nextOffset, dataConsumer, errorConsumer);
    }

    /**
     * Does nothing when mainData is already empty; otherwise empties it and refreshes the adapter
     * from it, leaving nextOffset and hasNext as they were.
     */
    public void clearCurrentData() {
        if (this.mainData.size() > 0) {
            this.mainData.clear();
            if (getRecyclerView() != null && commonDataBindingAdapter != null) {
                commonDataBindingAdapter.replaceData(mainData);
                commonDataBindingAdapter.notifyDataSetChanged();
            }
        }
    }

    protected void selectAppleMusic(Object item) {
        if (item instanceof SongData) {
            SongData track = (SongData) item;
            if (!isPlayable(track)) {
                CommonAlertDialogFragment.newInstance(getString(R.string.IDS_LBL_ERROR_DONOT_STREAM_PLAYING))
                        .showDialogIfNeeds(getChildFragmentManager(), null, 0);
                return;
            }
            // In the single-track branch the index stays 0, so the tapped song starts the queue.
            int index = 0;
            List tracks = new ArrayList<>();
            // Song lists queue every playable song; my-songs and search queue only the tapped one
            if (!(this instanceof AppleMySongsFragment) && !(this instanceof AppleSearchFragment)) {
                List<SongData> currentPlaylist = getCurrentPlaylist();
                // Indexes into the playable-only list; for example, if the first song is
                // unplayable, tapping the third song gives index 1.
                index = currentPlaylist.indexOf(item);
                tracks.addAll(currentPlaylist);
            } else {
                tracks.add(track);
            }
            // Playback starts only when the tapped song is found in the queue.
            if (index != -1) {
                selectAppleMusic(ApplePlayContentBuilder.create().setTracks(tracks).setInitialPlayIndex(index).build());
            }
        }
    }

}
