/*
 * Shows search results as an expandable list. Each group row carries an _id (0 albums, 1 artists,
 * 2 music, 3 playlists) and a _count, which pick the header text. getChildrenCursor returns no
 * cursor and passes the group id to OnSearchAdapterListener instead. Child rows come only from
 * cursors handed to setChildrenCursor, and these must be SearchCursor wrappers. Each child view is
 * an empty FrameLayout that bindChildView clears and fills with the album, artist or music layout
 * chosen by the wrapper's search type. The same loader-result objects turn cursor rows into
 * Albums, Artists or Music, both in bindChildView and in the public get*Data methods.
 */
package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import jp.co.zenratix.neplayer.adapter.callback.LoadAlbumArtCallback;
import jp.co.zenratix.neplayer.adapter.callback.LoadAlbumArtistArtCallback;
import jp.co.zenratix.neplayer.debug.LogExt;
import jp.co.zenratix.neplayer.query2.AlbumsList;
import jp.co.zenratix.neplayer.query2.ArtistsList;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.type.FormatType;
import jp.co.zenratix.neplayer.util.Albums;
import jp.co.zenratix.neplayer.util.Artists;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.StringUtil;
import jp.co.zenratix.neplayer.util.ViewUtil;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer.view.AsyncTextView;
import jp.co.zenratix.neplayer_ver2.R;

/**
 * 検索結果を表示するためのアダプタ
 */
public class SearchAdapter extends CursorTreeAdapter {
    /** 検索でのカラム名(_id) */
    public static final String COLUMN_ID = "_id";
    /** 検索でのカラム名(_count) */
    public static final String COLUMN_COUNT = "_count";
    /** 検索でのカラム名(_word) */
    public static final String COLUMN_WORD = "_word";
    /** 検索でのカラム名(_storage) */
    public static final String COLUMN_STORAGE = "_storage";

    /**
     * Loaded once in the constructor and passed as the default image to every album or artist art
     * load.
     */
    private Drawable mDefaultDrawable;
    /**
     * May be null. getChildrenCursor then just returns null without asking for children.
     */
    private final OnSearchAdapterListener dListener;

    /**
     * These three objects are created once and reused to read a cursor's current row into a model
     * object.
     */
    private ArtistsList.ArtistsLoaderResult mArtistsLoaderResult;
    private AlbumsList.AlbumsLoaderResult mAlbumsLoaderResult;
    private MusicList.MusicLoaderResult mMusicLoaderResult;


    // ----------------------------------------------------------
    // 検索項目の種類を判別するためのダミーCursor
    // ----------------------------------------------------------

    /**
     * 検索項目の種類を記載するCursor
     */
    public static class SearchCursor extends CursorWrapper {
       /**
        * Set once in the constructor. bindChildView treats 0 as albums, 1 as artists and 2 as
        * music.
        */
       private int mSearchType;

        public SearchCursor(Cursor cur, int searchType) {
            super(cur);
            this.mSearchType = searchType;
        }

        /** 検索項目を判別するための番号を取得する */
        public int getSearchType() {
            return mSearchType;
        }
    }
    
    // ----------------------------------------------------------
    // ViewHolder
    // ----------------------------------------------------------

    /** 親項目作成のためのViewHolder */
    private static class ParentViewHolder {
        /** 親のタイトル */
        TextView textViewTitle;
    }

    // ----------------------------------------------------------
    // リスナ設定
    // ----------------------------------------------------------

    /** リストリスナ*/
    public interface OnSearchAdapterListener {
        /** 子項目の更新を行う */
        void refreshChildList(int id);
    }

    public SearchAdapter(Cursor c, Context context, OnSearchAdapterListener listener) {
        // Passes autoRequery as true to the base CursorTreeAdapter.
        super(c, context, true);
            dListener = listener;

        // デフォルト画像を取得する
        mDefaultDrawable = context.getResources().getDrawable(R.drawable.old_icon04);

        mArtistsLoaderResult = new ArtistsList.ArtistsLoaderResult(context.getResources());
        mAlbumsLoaderResult = new AlbumsList.AlbumsLoaderResult(context.getResources(), -1L);
        mMusicLoaderResult = new MusicList.MusicLoaderResult(context.getResources());

    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        // The cast requires each children cursor to be a SearchCursor. The wrapped cursor is the
        // one the loader results read from.
        SearchCursor searchCursor = (SearchCursor) cursor;
        Cursor subCursor = searchCursor.getWrappedCursor();

        int type = searchCursor.getSearchType();

        if (type == 0) {
            // アルバムの場合
            ((FrameLayout) view).removeAllViews();
            // Inflating with the frame as root attaches the layout and returns the frame itself,
            // so the lookups below search the newly added children.
            view = LayoutInflater.from(context).inflate(R.layout.list_item_albums, (ViewGroup) view);
            AsyncImageView imageViewThumbnail = (AsyncImageView) view.findViewById(R.id.imageViewThumbnail);
            TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            TextView textViewInfo = (TextView) view.findViewById(R.id.textViewArtist);

            Albums albums = mAlbumsLoaderResult.getData(subCursor);
            ViewUtil.setMarqueeText(textViewTitle, albums.getAlbum());

            // Fills the label_artistname_music_num pattern with the album's artist and song count,
            // using the default locale.
            ViewUtil.setMarqueeText(textViewInfo, String.format(
                    Locale.getDefault(),
                    context.getString(R.string.label_artistname_music_num),
                    albums.getArtist(),
                    albums.getSongs()));

            imageViewThumbnail.loadStart(new LoadAlbumArtCallback(context, albums.getAlbum_id(), mDefaultDrawable, true));
        } else if (type == 1) {
            // アーティストの場合
            ((FrameLayout) view).removeAllViews();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_albums, (ViewGroup) view);
            AsyncImageView imageViewThumbnail = (AsyncImageView) view.findViewById(R.id.imageViewThumbnail);
            TextView textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
            TextView textViewInfo = (TextView) view.findViewById(R.id.textViewArtist);

            Artists artists = mArtistsLoaderResult.getData(subCursor);
            ViewUtil.setMarqueeText(textViewTitle, artists.getArtist());
            textViewInfo.setText(StringUtil.getAlbumNum(context, artists.getAlbumCount(), artists.getSongs()));

            // The artist id is narrowed to an int for the artist-art callback.
            imageViewThumbnail.loadStart(new LoadAlbumArtistArtCallback(context, (int) artists.getArtist_id(), mDefaultDrawable, true));
        } else if (type == 2) {
            // 音楽の場合
            ((FrameLayout) view).removeAllViews();
            view = LayoutInflater.from(context).inflate(R.layout.list_item_music, (ViewGroup) view);
            AsyncImageView imageViewThumbnail = (AsyncImageView) view.findViewById(R.id.imageViewThumbnail);
            TextView tvTitle = (TextView) view.findViewById(R.id.textViewTitle);
            TextView tvFormatType = (TextView) view.findViewById(R.id.textViewFormat);
            AsyncTextView tvSamplingRate = (AsyncTextView) view.findViewById(R.id.textViewSamplingrate);
            TextView tvArtist = (TextView) view.findViewById(R.id.textViewArtist);
            ImageView imageArrow = (ImageView) view.findViewById(R.id.imageViewArrow);
            ImageView imageViewCheck = (ImageView) view.findViewById(R.id.imageViewCheck);
            TextView tvPlayTime = (TextView) view.findViewById(R.id.textViewPlayTime);
            TextView labelTrackNo = (TextView) view.findViewById(R.id.textViewTrackNo);

            Music music = mMusicLoaderResult.getData(subCursor);

            String title = music.getTitle();
            // The text and selected state are written only when the title differs or the view is
            // not selected. Selection is what lets a marquee TextView scroll.
            if (!tvTitle.getText().equals(title) || !tvTitle.isSelected()) {
                tvTitle.setText(title);
                tvTitle.setSelected(true);
            }
            // In search results a song row hides its track number and shows its thumbnail and
            // artist line.
            labelTrackNo.setVisibility(View.GONE);
            imageViewThumbnail.setVisibility(View.VISIBLE);
            tvArtist.setVisibility(View.VISIBLE);

            imageViewThumbnail.loadStart(new LoadAlbumArtCallback(context, music.getAlbum_id(), mDefaultDrawable, true));

            // The second line joins singer and album with " / ", for example "Singer / Album".
            String info = music.getSinger() + " / " + music.getAlbum();
            if (!tvArtist.getText().equals(info) || !tvArtist.isSelected()) {
                tvArtist.setText(info);
                tvArtist.setSelected(true);
            }

            tvFormatType.setText(FormatType.getFormatFromFileName(music.getUrl()));
            tvSamplingRate.setText(AudioFileUtil.getSamplingRateAndBitCountString(music.getSamplingrate(), music.getBit()));
            // One drawable id from the sampling rate and bit depth is used as the background of
            // both the format and the rate badges.
            int resourceId = AudioFileUtil.getSamplingrateDrawableId(music.getSamplingrate(), music.getBit());
            tvFormatType.setBackgroundResource(resourceId);
            tvSamplingRate.setBackgroundResource(resourceId);
            imageArrow.setVisibility(View.VISIBLE);
            imageViewCheck.setVisibility(View.GONE);
            tvPlayTime.setText(StringUtil.timeToLengthString(music.getTime()));

            // The title is colored with text_info_label when NePlayerUtil reports the track's
            // rate, bit depth and format as playable, and with disable_text otherwise.
            if (NePlayerUtil.canPlaySamplingRate(
                    context,
                    music.getSamplingrate(),
                    music.getBit(),
                    music.getFormatType(),
                    NePlayerUtil.CanPlayOption.fromMusic(music))) {
                tvTitle.setTextColor(context.getResources().getColor(R.color.text_info_label));
            } else {
                tvTitle.setTextColor(context.getResources().getColor(R.color.disable_text));
            }
        }
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean b) {
        // A closed group cursor leaves the header as it is instead of reading columns from it.
        if (cursor.isClosed())
            return;
        // 選択されたタイプを取得する
        int id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
        // _count fills the header's format string.
        int count = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNT));

        // 変更を記載する
        ParentViewHolder holder = (ParentViewHolder) view.getTag();
        // A view without a ParentViewHolder tag is left unchanged.
        if (holder == null) return;
        // The group id picks the header pattern. For example, id 2 with count 15 formats
        // label_music_search with 15. Ids outside 0–3 leave the title as it was.
        switch (id) {
            case 0:
                if (holder.textViewTitle != null) holder.textViewTitle.setText(String.format(view.getResources().getString(R.string.label_album_search), count));
                break;
            case 1:
                if (holder.textViewTitle != null) holder.textViewTitle.setText(String.format(view.getResources().getString(R.string.label_artist_search), count));
                break;
            case 2:
                if (holder.textViewTitle != null) holder.textViewTitle.setText(String.format(view.getResources().getString(R.string.label_music_search), count));
                break;
            case 3:
                if (holder.textViewTitle != null) holder.textViewTitle.setText(String.format(view.getResources().getString(R.string.label_playlist_search), count));
                break;
            default:
                break;
        }
    }

    public Albums getAlbumData(int groupPosition, int childPosition) {
        // Reads the child cursor at the given position through the album loader result, so it fits
        // rows of the album group.
        return mAlbumsLoaderResult.getData(getChild(groupPosition, childPosition));
    }

    public Artists getArtistData(int groupPosition, int childPosition) {
        // Reads the child cursor at the given position through the artist loader result, so it
        // fits rows of the artist group.
        return mArtistsLoaderResult.getData(getChild(groupPosition, childPosition));
    }

    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        // 子項目の更新はリスナに任せる
        try {
            // Reads the group's _id and hands it to the listener. Any IllegalStateException raised
            // while reading it is logged and not thrown on.
            int id = groupCursor.getInt(groupCursor.getColumnIndex(COLUMN_ID));
            if (dListener != null) {
                dListener.refreshChildList(id);
            }
        } catch (IllegalStateException e) {
            LogExt.printStackTrace(e);
        }
        // No children cursor is returned here, so a group shows children only after
        // setChildrenCursor is called for it.
        return null;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // An IllegalStateException from the base adapter returns a fallback view instead of propagating.
        try {
            return super.getGroupView(groupPosition, isExpanded, convertView, parent);
        } catch (IllegalStateException e) {
            // newGroupView does not use its cursor argument, so passing null still inflates a
            // usable header.
            return convertView != null ? convertView : newGroupView(parent.getContext(), null, isExpanded, parent);
        }
    }

    public Music getMusicData(int groupPosition, int childPosition) {
        // Reads the child cursor at the given position through the music loader result, so it fits
        // rows of the music group.
        return mMusicLoaderResult.getData(getChild(groupPosition, childPosition));
    }

    @Override
    protected View newChildView(Context context, Cursor cursor, boolean b, ViewGroup viewGroup) {
        // アイテムを表示させるレイアウト
        return new FrameLayout(context);
    }

    @Override
    protected View newGroupView(Context context, Cursor cursor, boolean b, ViewGroup viewGroup) {
        // ビューの生成
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_search, viewGroup, false);

        ParentViewHolder holder = new ParentViewHolder();
        holder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        view.setTag(holder);

        return view;
    }


    @Override
    public void setChildrenCursor(int groupPosition, Cursor childrenCursor) {
        // A negative group position is ignored instead of being passed to the base adapter.
        if (groupPosition >= 0)
            super.setChildrenCursor(groupPosition, childrenCursor);
    }
}
