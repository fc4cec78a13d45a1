/*
 * Binds playlist rows from a cursor, turning each row into a Playlist through the base adapter's
 * getData. A row with ID 0 becomes the "create a new playlist" entry. Any other row shows its
 * title and the album art of its first track. That track comes from a music query that uses the
 * adapter's type, deviceType and path fields. The edit button is shown only for non-empty
 * playlists, and its clicks go to the registered OnMenuClickListener. updateStorageData changes
 * the query fields for rows bound after the call.
 */
package jp.co.zenratix.neplayer.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import jp.co.zenratix.neplayer.adapter.callback.LoadAlbumArtCallback;
import jp.co.zenratix.neplayer.query2.MusicList;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.Playlist;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer.view.SwipeLayout;
import jp.co.zenratix.neplayer_ver2.R;

public class PlaylistAdapter extends BaseCursorAdapter<Playlist> {
    /** アートワークのデフォルト画像 */
    private Drawable mDefaultDrawable;

    // ----------------------------------------------------------
    // ViewHolder
    // ----------------------------------------------------------

    /** リストアイテム用のViewHolder */
    private static class ViewHolder {
        /** スワイプで操作できるようにするためのレイアウト(メニューを装備) */
        SwipeLayout swipeLayout;
        /** サムネイル画像 */
        AsyncImageView imageViewThumbnail;
        /** タイトル */
        TextView textViewTitle;
        /** 追加モード時のタイトル(新しいプレイリストを作成) */
        TextView textViewAddTitle;
        /** プレイリスト追加時のサムネイル画像 */
        ImageView imageViewAddMark;
        /** 編集ボタン */
        TextView menuEdit;
        /** プレイリスト用のレイアウト */
        ViewGroup layoutPlaylist;
        /** 追加用のレイアウト */
        ViewGroup layoutAdd;
    }

    /**
     * コンストラクタ
     *
     * @param context 親のContext
     */
    public PlaylistAdapter(Context context, Cursor c, int flags) {
        // This constructor and the next leave type at 0 and deviceType and path at null until
        // updateStorageData sets them.
        super(context, c, flags);
        init(context);
    }

    /**
     * コンストラクタ
     *
     * @param context 親のContext
     */
    public PlaylistAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        init(context);
    }

    /**
     * Sets the storage fields right away, so the first bindView already queries tracks with them.
     */
    public PlaylistAdapter(Context context, Cursor c, boolean autoRequery, int type, String deviceType, String path) {
        super(context, c, autoRequery);
        init(context);
        this.type = type;
        this.deviceType = deviceType;
        this.path = path;
    }

    /** 初期化処理を行う */
    private final void init(Context context) {
        // Loaded once and passed as the default image to every album-art load started in bindView.
        mDefaultDrawable = context.getResources().getDrawable(R.drawable.old_icon04);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final Playlist item = getData(cursor);
        final ViewHolder holder = (ViewHolder) view.getTag();
        // The Playlist ID decides which of the two layouts in the row is visible.
        if (item.getID() == 0) {
            // プレイリストのIDが0の場合は、「新しいプレイリストを作成」を表示する
            holder.textViewAddTitle.setText(view.getResources().getString(R.string.title_dialog_playlist_new));
            holder.menuEdit.setVisibility(View.GONE);
            holder.layoutAdd.setVisibility(View.VISIBLE);
            holder.layoutPlaylist.setVisibility(View.GONE);
        } else {
            holder.textViewTitle.setText(item.getPlaylist());
            holder.layoutAdd.setVisibility(View.GONE);
            holder.layoutPlaylist.setVisibility(View.VISIBLE);
            // Runs a music query each time a real playlist row is bound, using the storage fields
            // current at that moment.
            final List<Music> musics = MusicList.createMusicListWithPlaylistId(context, type, deviceType, path, item.getID());
            // The first track's album id supplies the thumbnail. An empty playlist starts no image
            // load and gets no edit button.
            if (musics.size() > 0) {
                final Music music = musics.get(0);
                // サムネイル画像を読み込む
                holder.imageViewThumbnail.loadStart(new LoadAlbumArtCallback(context, music.getAlbum_id(), mDefaultDrawable, true));
                // メニューが選択された時の動作を設定する
                holder.menuEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read when the click happens, so one set after binding
                        // still receives the click, and a null listener makes the click do
                        // nothing.
                        if (mOnMenuClickListener != null)
                            mOnMenuClickListener.onEditClick(PlaylistAdapter.this, item);
                    }
                });
                holder.menuEdit.setVisibility(View.VISIBLE);
            } else {
                holder.menuEdit.setVisibility(View.GONE);
            }
        }
        // Runs for both kinds of row, so the title TextView is selected, which is the state a
        // marquee TextView needs in order to scroll.
        holder.textViewTitle.setSelected(true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // ビューの生成
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_playlist, viewGroup, false);
        new ViewHolder();
        // bindView reads this holder back from the view's tag and does no lookups of its own, so
        // every id it uses must be found here.
        ViewHolder holder = new ViewHolder();
        holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
        holder.imageViewThumbnail = (AsyncImageView) view.findViewById(R.id.imageViewThumbnail);
        holder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        holder.textViewAddTitle = (TextView) view.findViewById(R.id.textViewAddTitle);
        holder.imageViewAddMark = (ImageView) view.findViewById(R.id.imageViewAddMark);
        holder.menuEdit = (TextView) view.findViewById(R.id.menuEdit);
        holder.layoutPlaylist = (ViewGroup) view.findViewById(R.id.layoutPlaylist);
        holder.layoutAdd = (ViewGroup) view.findViewById(R.id.layoutAdd);

        view.setTag(holder);

        return view;
    }

    /** メニューが選択されたときの通知を行うリスナ */
    public interface OnMenuClickListener {
        /** プレイリストの編集が選択された */
        void onEditClick(PlaylistAdapter adapter, Playlist playlist);
    }

    /** メニューが選択されたときの通知を行うリスナ */
    private OnMenuClickListener mOnMenuClickListener;

    /** リスナを設定する */
    public void setOnMenuClickListener(OnMenuClickListener l) {
        // Replaces any previous listener. Passing null turns off edit notifications.
        mOnMenuClickListener = l;
    }

    // ----------------------------------------------------------
    // List作成のための情報
    // ----------------------------------------------------------

    /** ソートタイプ */
    private int type;
    /** デバイスタイプ */
    private String deviceType;
    /** パス */
    private String path;

    /**
     * 音楽を再読込しなおすための項目を更新する
     *
     * @param type       ストレージのタイプ
     * @param deviceType デバイスタイプ
     * @param path       パス
     */
    public void updateStorageData(int type, String deviceType, String path) {
        // Only rows bound after this call use the new values, because nothing here refreshes the
        // list.
        this.type = type;
        this.deviceType = deviceType;
        this.path = path;
    }

}
