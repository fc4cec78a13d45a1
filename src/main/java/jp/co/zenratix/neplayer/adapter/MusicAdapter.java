/*
 * Binds song rows from a cursor, grouped under section headers. Each row shows artwork, title,
 * artist and album, format and sampling-rate badges, play time and a swipe-out edit action. The
 * base adapter turns each cursor row into a Music through getData; newView and newHeaderView
 * inflate the layouts, and bindView and bindHeaderView fill them, with each song row's views
 * cached in a ViewHolder tag. Album mode swaps the artwork and artist line for a track number, and
 * selection mode swaps the arrow for a check mark driven by a MusicPickerList supplied from
 * outside. The row of the song that the application's spectrum analyzer reports as current shows a
 * waveform in place of its play time.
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
import jp.co.zenratix.neplayer.util.Music;
import jp.co.zenratix.neplayer.util.MusicPickerList;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer.util.StringUtil;
import jp.co.zenratix.neplayer.view.AsyncImageView;
import jp.co.zenratix.neplayer.view.AsyncTextView;
import jp.co.zenratix.neplayer.view.SongWaveformView;
import jp.co.zenratix.neplayer.view.SwipeLayout;
import jp.co.zenratix.neplayer_ver2.R;

public class MusicAdapter extends BaseSectionCursorAdapter<Music> {
    /**
     * When true, bindView reads mMusicPickerList directly, so a picker list has to be set before
     * selection mode is turned on.
     */
    private boolean mSelectionMode = false;
    private boolean mAlbumMode = false;
    private MusicPickerList mMusicPickerList = null;

    /**
     * Placeholder artwork handed to every album-art load; init loads it once, and both
     * constructors call init.
     */
    private Drawable mDefaultDrawable;

    /**
     * Receives the adapter and the Music of the row whose swipe-out edit item was tapped.
     */
    public interface OnMenuClickListener {
        void onEditClick(MusicAdapter adapter, Music music);
    }

    private OnMenuClickListener mOnMenuClickListener = null;

    public static class ViewHolder {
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

    public MusicAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        init(context);
    }

    public MusicAdapter(Context context, Cursor cursor, int flag) {
        super(context, cursor, flag);
        init(context);
    }

    private final void init(Context context) {
        mDefaultDrawable = context.getResources().getDrawable( R.drawable.old_icon04 );
    }

    @Override
    public void bindHeaderView(View view, Context context, String title) {
        // The header layout's root has to be a TextView, because the view is cast directly.
        TextView textView = (TextView) view;
        textView.setText(title);
    }

    @Override
    public void bindView(View view, final Context context, Cursor cursor) {
        final Music music = getData(cursor);
        // Relies on the ViewHolder tag that newView attaches to each song row.
        final ViewHolder holder = (ViewHolder) view.getTag();

        final String title = music.getTitle();
        // The text is rewritten only when it differs or the view has lost its selected state, so
        // rebinding the same song leaves the title untouched.
        if (!holder.textViewTitle.getText().equals(title) || !holder.textViewTitle.isSelected()) {
            holder.textViewTitle.setText(title);
            holder.textViewTitle.setSelected(true);
        }

        if (mAlbumMode) {
            holder.textViewTrackNo.setVisibility(View.VISIBLE);
            holder.imageViewThumbnail.setVisibility(View.GONE);
            // The track number is the zero-based cursor position plus one: cursor position 4 shows
            // "5".
            holder.textViewTrackNo.setText(String.valueOf(cursor.getPosition() + 1));
            holder.textViewArtist.setVisibility(View.GONE);
        } else {
            holder.textViewTrackNo.setVisibility(View.GONE);
            holder.imageViewThumbnail.setVisibility(View.VISIBLE);
            holder.textViewArtist.setVisibility(View.VISIBLE);

            // Artwork loads asynchronously by album id, with mDefaultDrawable as the placeholder.
            holder.imageViewThumbnail.loadStart(new LoadAlbumArtCallback(context, music.getAlbum_id(), mDefaultDrawable, true));

            final String artistAndAlbum = music.getSinger() + " / " + music.getAlbum();
            if (!holder.textViewArtist.getText().equals(artistAndAlbum) || !holder.textViewArtist.isSelected()) {
                holder.textViewArtist.setText(artistAndAlbum);
                holder.textViewArtist.setSelected(true);
                holder.textViewArtist.setEnabled(false);
            }
        }

        // Any non-zero favorite value shows the favorite icon.
        if (music.getFavorite() == 0) {
            holder.imageViewFavorite.setVisibility(View.GONE);
        } else {
            holder.imageViewFavorite.setVisibility(View.VISIBLE);
        }
        holder.textViewFormat.setText(FormatType.getFormat(music.getFormatType()));
        holder.textViewSamplingrate.setText(AudioFileUtil.getSamplingRateAndBitCountString(music.getSamplingrate(), music.getBit()));
        // One background, chosen from sampling rate and bit depth, is applied to both badges, so
        // the two always match.
        int resId = AudioFileUtil.getSamplingrateDrawableId(music.getSamplingrate(), music.getBit());
        holder.textViewFormat.setBackgroundResource(resId);
        holder.textViewSamplingrate.setBackgroundResource(resId);
        // Both the arrow and the check are set on every bind, because recycled rows may come from
        // the other mode.
        if (mSelectionMode) {
            holder.imageViewArrow.setVisibility(View.GONE);
            holder.imageViewCheck.setVisibility(View.VISIBLE);
            // The check image shows whether the picker list already holds this song.
            if (mMusicPickerList.hasFile(music)) {
                holder.imageViewCheck.setImageResource(R.drawable.list_check_2_off);
            } else {
                holder.imageViewCheck.setImageResource(R.drawable.list_check_1_off);
            }
        } else {
            holder.imageViewArrow.setVisibility(View.VISIBLE);
            holder.imageViewCheck.setVisibility(View.GONE);
        }

        holder.textViewPlayTime.setText(StringUtil.timeToLengthString(music.getTime()));

        // When canPlaySamplingRate returns false for the song's rate, bit depth, format and
        // options, the title is drawn in the disabled text colour.
        if (NePlayerUtil.canPlaySamplingRate(context, music.getSamplingrate(), music.getBit(), music.getFormatType(), NePlayerUtil.CanPlayOption.fromMusic(music))) {
            holder.textViewTitle.setTextColor( context.getResources().getColor(R.color.text_info_label));
        } else {
            holder.textViewTitle.setTextColor( context.getResources().getColor( R.color.disable_text ));
        }

        // Waveform
        NePlayerApplication application = (NePlayerApplication) context.getApplicationContext();
        // The current song, if any, is matched against this row by getID(); when there is no
        // current song, every row shows its play time.
        Music currentmusic = application.getSpectrumAnalyzer().getCurrentMusic();

        if (currentmusic != null && currentmusic.getID() == music.getID()) {
            holder.songWaveformView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the play time's space in the layout while the
            // waveform is showing.
            holder.textViewPlayTime.setVisibility(View.INVISIBLE);
        } else {
            holder.songWaveformView.setVisibility(View.GONE);
            holder.textViewPlayTime.setVisibility(View.VISIBLE);
        }

        // edit事件
        holder.menuEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnMenuClickListener != null) {
                    mOnMenuClickListener.onEditClick(MusicAdapter.this, music);
                }
                // The swipe menu closes after a tap even when no listener is registered.
                holder.swipeLayout.closeMenu();
            }
        });
    }

    @Override
    public View newHeaderView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_header, parent, false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Each child view is looked up once per inflated row and kept in the tag for bindView.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_music, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipeLayout);
        holder.imageViewThumbnail = (AsyncImageView) view.findViewById(R.id.imageViewThumbnail);
        holder.textViewTitle = (TextView) view.findViewById(R.id.textViewTitle);
        holder.imageViewFavorite = (ImageView) view.findViewById(R.id.imageViewFavorite);
        holder.textViewFormat = (TextView) view.findViewById(R.id.textViewFormat);
        holder.textViewSamplingrate = (AsyncTextView) view.findViewById(R.id.textViewSamplingrate);
        holder.textViewArtist = (TextView) view.findViewById(R.id.textViewArtist);
        holder.imageViewArrow = (ImageView) view.findViewById(R.id.imageViewArrow);
        holder.imageViewCheck = (ImageView) view.findViewById(R.id.imageViewCheck);
        holder.textViewPlayTime = (TextView) view.findViewById(R.id.textViewPlayTime);
        holder.textViewTrackNo = (TextView) view.findViewById(R.id.textViewTrackNo);
        holder.songWaveformView = (SongWaveformView) view.findViewById(R.id.songWaveformView);
        holder.menuEdit = (TextView) view.findViewById(R.id.menuEdit);
        view.setTag(holder);
        return view;
    }

    public void setAlbumMode(boolean enable) {
        mAlbumMode = enable;
    }

    public void setSelectionMode(boolean enable) {
        mSelectionMode = enable;
    }

    public boolean isSelectionMode() {
        return mSelectionMode;
    }

    /**
     * Returns false until a picker list has been set.
     */
    public boolean isChecked(Music music) {
        if (mMusicPickerList == null) {
            return false;
        }
        return mMusicPickerList.hasFile(music);
    }

    public boolean isChecked(int position) {
        if (mMusicPickerList == null) {
            return false;
        }

        // The position is resolved to a Music through the base adapter before the picker list is
        // checked.
        Music music = getDataAtPosition(position);
        return mMusicPickerList.hasFile(music);
    }

    public void setMusicPickerList(MusicPickerList pickerList) {
        mMusicPickerList = pickerList;
    }


    public void setOnMenuClickListener(OnMenuClickListener listener) {
        mOnMenuClickListener = listener;
    }
}
