/*
 * Binds a single inflated row that shows either a folder or playlist entry or a music track,
 * choosing at bind time by toggling two sub-layouts. The selection mode, set from outside, decides
 * whether rows show a navigation arrow or a check mark, and the check state comes from the
 * MusicPickerList given to setMusicPickerList. Music rows also show format and sampling badges and
 * playability colouring. A waveform appears for the track the application's spectrum analyzer
 * reports as current. A swipe menu forwards its edit action to an OnMenuClickListener.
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

import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.adapter.callback.LoadAlbumArtCallback;
import jp.co.zenratix.neplayer.type.FormatType;
import jp.co.zenratix.neplayer.util.AudioFileUtil;
import jp.co.zenratix.neplayer.util.FileItem;
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicPickerList;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.StringUtil;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer.view.AsyncTextView;
import jp.co.zenratix.neplayer.view.SongWaveformView;
import jp.co.zenratix.neplayer.view.SwipeLayout;
import jp.co.zenratix.neplayer_ver2.R;

public class FileItemAdapter extends BaseSectionCursorAdapter<FileItem> {
	/** 未モード */
	public static final int SELECTION_MODE_NONE = 0;
	/** 楽曲選択モード */
	public static final int SELECTION_MODE_MUSIC = 1;
	/** プレイリスト選択モード */
	public static final int SELECTION_MODE_PLAYLIST = 2;

	/**
	 * OnMenuClickListener
	 *
	 */
	public interface OnMenuClickListener {
		/**
		 * 編集アイコンをクリック時のコールバック
		 *
		 * @param adapter FileItemAdapter
		 * @param music Music
		 */
		void onEditClick(FileItemAdapter adapter, Music music);
	}

	/**
	 * Holds the child views of both row kinds, found once in newView and used by both the folder
	 * and the music branches of bindView.
	 */
	public static class ViewHolder {
		ViewGroup layoutFolder;
		ImageView imageViewFolderArrow;
		ImageView imageViewFolderCheck;
		ImageView imageViewFolderThumbnail;
		TextView textViewFolderTitle;
		ViewGroup layoutMusic;
		AsyncImageView imageViewThumbnail;
		TextView textViewTitle;
		ImageView imageViewFavorite;
		TextView textViewFormat;
		AsyncTextView textViewSamplingrate;
		TextView textViewArtist;
		ImageView imageViewArrow;
		ImageView imageViewCheck;
		TextView textViewPlayTime;

		TextView textViewTrackNo;
		SongWaveformView songWaveformView;
		SwipeLayout swipeLayout;
		TextView menuEdit;

	}

	private Drawable mDefaultDrawable = null;
	/**
	 * Expected to hold one of the SELECTION_MODE constants. setSelectionMode does not check the
	 * value, and any other value takes the same branches in bindView as SELECTION_MODE_NONE.
	 */
	private int mSelectionMode = SELECTION_MODE_NONE;
	/**
	 * Must be set before binding in SELECTION_MODE_MUSIC or SELECTION_MODE_PLAYLIST, because
	 * bindView may call hasFile on it without a null check. The isChecked methods instead return
	 * false when it is null.
	 */
	private MusicPickerList mMusicPickerList = null;
	/**
	 * Optional; when it is null, tapping edit only closes the swipe menu.
	 */
	private OnMenuClickListener mOnMenuClickListener = null;

	/**
	 * コンストラクタ
	 *
	 * @param context Context
	 * @param c Cursor
	 * @param flags int
	 */
	public FileItemAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		init(context);
	}

	/**
	 * コンストラクタ
	 *
	 * @param context Context
	 * @param c Cursor
	 * @param autoRequery boolean
	 */
	public FileItemAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		init(context);
	}

	/**
	 * 初期化
	 *
	 * @param context Context
	 */
	private final void init(Context context) {
		mDefaultDrawable = context.getResources().getDrawable(R.drawable.old_icon04);
	}

	@Override
	public void bindHeaderView(View view, Context context, String value) {
		TextView textViewHeader = (TextView)view;
		textViewHeader.setText(value);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		FileItem fileItem = getData(cursor);
		ViewHolder holder = (ViewHolder)view.getTag();
		// Playlists, and any item without a Music, use the folder layout; only non-playlist items
		// that carry a Music reach the music branch. Both branches set the visibility of every
		// toggled view, because a recycled row may last have shown the other kind.
		if (fileItem.isPlaylist() || fileItem.getMusic() == null) {
			holder.layoutMusic.setVisibility(View.GONE);
			holder.layoutFolder.setVisibility(View.VISIBLE);

			String value = fileItem.getName();
			// Text and selected state are reset only when the text differs or the view has lost
			// selection. setSelected(true) is what allows a TextView marquee to scroll.
			if (!holder.textViewFolderTitle.getText().equals(value) || !holder.textViewFolderTitle.isSelected()) {
				holder.textViewFolderTitle.setText(value);
				holder.textViewFolderTitle.setSelected(true);
			}

			if (fileItem.isPlaylist()) {
				holder.imageViewFolderThumbnail.setImageResource(R.drawable.listicon_playlist_off);
			} else {
				holder.imageViewFolderThumbnail.setImageResource(R.drawable.btn_storage);
			}

			// In playlist-picking mode only playlist rows get a check, and plain folders keep the
			// arrow.
			if (mSelectionMode == SELECTION_MODE_PLAYLIST) {
				if (fileItem.isPlaylist()) {
					holder.imageViewFolderArrow.setVisibility(View.GONE);
					holder.imageViewFolderCheck.setVisibility(View.VISIBLE);
					// チェックの更新
					Music music = fileItem.getMusic();
					// A playlist row counts as checked only if it carries a Music that the picker
					// list contains; without one it shows the unchecked image.
					if (music != null && mMusicPickerList.hasFile(music)) {
						holder.imageViewFolderCheck.setImageResource(R.drawable.list_check_2_off);
					} else {
						holder.imageViewFolderCheck.setImageResource(R.drawable.list_check_1_off);
					}
				} else {
					holder.imageViewFolderArrow.setVisibility(View.VISIBLE);
					holder.imageViewFolderCheck.setVisibility(View.GONE);
				}
			} else {
				// Outside playlist mode a playlist row shows neither arrow nor check, while a
				// folder shows only the arrow. SELECTION_MODE_MUSIC also takes this path.
				if (fileItem.isPlaylist()) {
					holder.imageViewFolderArrow.setVisibility(View.GONE);
				} else {
					holder.imageViewFolderArrow.setVisibility(View.VISIBLE);
				}
				holder.imageViewFolderCheck.setVisibility(View.GONE);
			}

			// INVISIBLE rather than GONE keeps the menu's space in the layout while hiding the
			// edit action on folder rows.
			holder.menuEdit.setVisibility(View.INVISIBLE);
		} else {
			holder.layoutMusic.setVisibility(View.VISIBLE);
			holder.layoutFolder.setVisibility(View.GONE);
			final Music music = fileItem.getMusic();
			String value = music.getTitle();
			if (!holder.textViewTitle.getText().equals(value) || !holder.textViewTitle.isSelected()) {
				holder.textViewTitle.setText(value);
				holder.textViewTitle.setSelected(true);
			}
			holder.textViewTrackNo.setVisibility(View.GONE);
			holder.imageViewThumbnail.setVisibility(View.VISIBLE);
			holder.textViewArtist.setVisibility(View.VISIBLE);

			LoadAlbumArtCallback param = new LoadAlbumArtCallback(context, music.getAlbum_id(), mDefaultDrawable, true);
			holder.imageViewThumbnail.loadStart(param);
			// For example, singer "A" and album "B" give "A / B".
			String artist = music.getSinger() + " / " + music.getAlbum();
			if (!holder.textViewArtist.getText().equals(artist) || !holder.textViewArtist.isSelected()) {
				holder.textViewArtist.setText(artist);
				holder.textViewArtist.setSelected(true);
				holder.textViewArtist.setEnabled(false);
			}
			// お気に入り
			if (music.getFavorite() == 0) {
				holder.imageViewFavorite.setVisibility(View.GONE);
			} else {
				holder.imageViewFavorite.setVisibility(View.VISIBLE);
			}

			// サンプリング
			int format = music.getFormatType();
			holder.textViewFormat.setText(FormatType.getFormat(format));
			holder.textViewSamplingrate.setText(
				AudioFileUtil.getSamplingRateAndBitCountString(music.getSamplingrate(), music.getBit()));

			// One drawable id, chosen from sampling rate and bit depth, backs both the format
			// label and the sampling label, so the two badges always match.
			int samplingrateDrawableId = AudioFileUtil.getSamplingrateDrawableId(music.getSamplingrate(), music.getBit());
			holder.textViewFormat.setBackgroundResource(samplingrateDrawableId);
			holder.textViewSamplingrate.setBackgroundResource(samplingrateDrawableId);
			// 矢印
			if (mSelectionMode == SELECTION_MODE_MUSIC) {
				holder.imageViewArrow.setVisibility(View.GONE);
				holder.imageViewCheck.setVisibility(View.VISIBLE);
				if (mMusicPickerList.hasFile(music)) {
					holder.imageViewCheck.setImageResource(R.drawable.list_check_2_off);
				} else {
					holder.imageViewCheck.setImageResource(R.drawable.list_check_1_off);
				}
			} else if (mSelectionMode == SELECTION_MODE_PLAYLIST) {
				// In playlist-picking mode a music row gets a check only when its url ends with
				// "m3u", as "list.m3u" does. Any other track shows neither arrow nor check.
				if (music.getUrl().endsWith("m3u")) {
					holder.imageViewArrow.setVisibility(View.GONE);
					holder.imageViewCheck.setVisibility(View.VISIBLE);
					if (mMusicPickerList.hasFile(music)) {
						holder.imageViewCheck.setImageResource(R.drawable.list_check_2_off);
					} else {
						holder.imageViewCheck.setImageResource(R.drawable.list_check_1_off);
					}
				} else {
					holder.imageViewArrow.setVisibility(View.GONE);
					holder.imageViewCheck.setVisibility(View.GONE);
				}
			} else {
				holder.imageViewArrow.setVisibility(View.VISIBLE);
				holder.imageViewCheck.setVisibility(View.GONE);
			}

			String time = StringUtil.timeToLengthString(music.getTime());
			holder.textViewPlayTime.setText(time);

			NePlayerUtil.CanPlayOption option = NePlayerUtil.CanPlayOption.fromMusic(music);
			// 再生できるか
			if (NePlayerUtil.canPlaySamplingRate(context, music.getSamplingrate(), music.getBit(), music.getFormatType(), option)) {
				holder.textViewTitle.setTextColor(context.getResources().getColor(R.color.text_info_label));
			} else {
				holder.textViewTitle.setTextColor(context.getResources().getColor(R.color.disable_text));
			}

			// SongWaveFormView
			Music currentMusic =
				((NePlayerApplication)context.getApplicationContext()).getSpectrumAnalyzer().getCurrentMusic();
			// Rows are matched to the current track by ID. The play-time label becomes INVISIBLE
			// rather than GONE, so its space is kept while the waveform shows.
			if (currentMusic != null && currentMusic.getID() == music.getID()) {
				holder.songWaveformView.setVisibility(View.VISIBLE);
				holder.textViewPlayTime.setVisibility(View.INVISIBLE);
			} else {
				holder.songWaveformView.setVisibility(View.GONE);
				holder.textViewPlayTime.setVisibility(View.VISIBLE);
			}

			holder.menuEdit.setVisibility(View.VISIBLE);
			// A fresh listener is attached on each bind so that it captures this row's Music and
			// holder. The swipe menu is closed after the callback whether or not a listener is
			// set.
			holder.menuEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnMenuClickListener != null) {
						mOnMenuClickListener.onEditClick(FileItemAdapter.this, music);
					}
					holder.swipeLayout.closeMenu();
				}
			});
		}
	}
	/**
	 * @return selectionMode
	 */
	public int getSelectionMode() {
		return mSelectionMode;
	}

	/**
	 * MusicPickerListに格納されているかどうかを返す
	 *
	 * @param position ポジション
	 * @return true:格納されている、false:格納されていない
	 */
	public boolean isChecked(int position) {
		// Returns false when no picker list is set or the row has no Music, as with a plain folder
		// row.
		if (mMusicPickerList == null) {
			return false;
		}
		FileItem fileItem = getDataAtPosition(position);
		Music music = fileItem.getMusic();
		if (music == null) {
			return false;
		}
		return mMusicPickerList.hasFile(music);
	}

	/**
	 * MusicPickerListに格納されているかどうかを返す
	 *
	 * @param music Music
	 * @return true:格納されている、false:格納されていない
	 */
	public boolean isChecked(Music music) {
		if (mMusicPickerList == null) {
			return false;
		}
		return mMusicPickerList.hasFile(music);
	}

	@Override
	public View newHeaderView(Context context, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.list_item_header, parent, false);
		return header;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.list_item_music_or_folder, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.layoutFolder = (ViewGroup)view.findViewById(R.id.layoutFolder);
		// The folder's arrow and check are searched for inside layoutFolder, and the music pair
		// inside layoutMusic, because both sub-layouts use the ids imageViewArrow and
		// imageViewCheck. A lookup from the row root would return whichever of the two comes
		// first.
		holder.imageViewFolderArrow = (ImageView)holder.layoutFolder.findViewById(R.id.imageViewArrow);
		holder.imageViewFolderCheck = (ImageView)holder.layoutFolder.findViewById(R.id.imageViewCheck);
		holder.imageViewFolderThumbnail = (ImageView)view.findViewById(R.id.imageViewFolderThumbnail);
		holder.textViewFolderTitle = (TextView)view.findViewById(R.id.textViewFolderTitle);
		holder.layoutMusic = (ViewGroup)view.findViewById(R.id.layoutMusic);
		holder.imageViewThumbnail = (AsyncImageView)view.findViewById(R.id.imageViewThumbnail);
		holder.textViewTitle = (TextView)view.findViewById(R.id.textViewTitle);
		holder.imageViewFavorite = (ImageView)view.findViewById(R.id.imageViewFavorite);
		holder.textViewFormat = (TextView)view.findViewById(R.id.textViewFormat);
		holder.textViewSamplingrate = (AsyncTextView)view.findViewById(R.id.textViewSamplingrate);
		holder.textViewArtist = (TextView)view.findViewById(R.id.textViewArtist);
		holder.imageViewArrow = (ImageView)holder.layoutMusic.findViewById(R.id.imageViewArrow);
		holder.imageViewCheck = (ImageView)holder.layoutMusic.findViewById(R.id.imageViewCheck);
		holder.textViewPlayTime = (TextView)view.findViewById(R.id.textViewPlayTime);

		holder.textViewTrackNo = (TextView)view.findViewById(R.id.textViewTrackNo);
		holder.songWaveformView = (SongWaveformView)view.findViewById(R.id.songWaveformView);
		holder.swipeLayout = (SwipeLayout)view.findViewById(R.id.swipeLayout);
		holder.menuEdit = (TextView)view.findViewById(R.id.menuEdit);

		view.setTag(holder);
		return view;
	}

	/**
	 * @param musicPickerList セットする musicPickerList
	 */
	public void setMusicPickerList(MusicPickerList musicPickerList) {
		this.mMusicPickerList = musicPickerList;
	}

	/**
	 * オブジェクトのメニューアイテムクリックイベントを設定
	 *
	 * @param onMenuClickListener セットする OnMenuClickListener
	 */
	public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
		this.mOnMenuClickListener = onMenuClickListener;
	}

	/**
	 * @param selectionMode セットする selectionMode
	 */
	public void setSelectionMode(int selectionMode) {
		// Takes effect only for rows bound afterwards; rows already on screen keep their state
		// until they are rebound.
		this.mSelectionMode = selectionMode;
	}
}
