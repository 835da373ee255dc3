/*
 * Feeds a RecyclerView with discover rows built from Model objects, each reporting its own view
 * type: daily headers, a festival header, regular and headliner cells, and ad banners.
 * getItemViewType and typeToLayout choose the layout, prepareViewHolder styles each new holder
 * once, and onBindViewHolder fills it from the model at that position. playingCellPosition tracks
 * which cell's play button is active. Taps move button states between cells and tell a
 * PlayButtonClickListener to toggle or start audio, while plain cell taps go to a
 * CellClickListener. Ad impressions reach GOMetricsManager after a delay through one shared
 * Handler.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.listener.AdClickListener;
import com.allevan.android.goevent.goframework.listener.HeaderClickListener;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverAdHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverCellHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverDailyHeaderHolder;
import com.allevan.android.goevent.modules.base.discover.holders.DiscoverFestivalHeaderHolder;
import com.allevan.android.goevent.modules.base.discover.models.AdModel;
import com.allevan.android.goevent.modules.base.discover.models.CellModel;
import com.allevan.android.goevent.modules.base.discover.models.DailyHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.FestivalHeaderModel;
import com.allevan.android.goevent.modules.base.discover.models.Model;

import java.util.ArrayList;
import java.util.Locale;

public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values are compared with Model.getModelType(). typeToLayout throws for any other
     * value.
     */
    public static final int DAILY_HEADER_TYPE = 0;
    public static final int CELL_TYPE = 1;
    public static final int FESTIVAL_HEADER_TYPE = 2;
    public static final int HEADLINER_CELL_TYPE = 3;
    public static final int AD_TYPE = 8;

    private Context context;
    /**
     * Indexed by adapter position. setCellModels replaces the list without resetting
     * playingCellPosition.
     */
    protected ArrayList<Model> models;
    /**
     * The During period shows subtitles and on-air overlays, while any other period, including
     * null, shows colored tags.
     */
    private Constants.GOSchedulePeriod currentPeriod;

    private PlayButtonClickListener playButtonListener;
    private CellClickListener cellListener;

    /**
     * This is the adapter position of the cell whose play button is active, or null when none is
     * active.
     */
    private Integer playingCellPosition;

    /**
     * new Handler() binds to the Looper of the constructing thread, so the adapter must be built
     * on a thread with a Looper.
     */
    private Handler handler;

    public DiscoverAdapter(Context context) {
        super();
        this.context = context;
        // Stable ids come from getItemId, so each model's internal id must be unique within the
        // list.
        setHasStableIds(true);
        models = new ArrayList<>();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = new Handler();
    }

    /**
     * No notify call is issued here, so the RecyclerView shows the new list only after a later
     * notify.
     */
    public void setCellModels(ArrayList<Model> models) {
        this.models = models;
    }

    public void setCurrentPeriod(Constants.GOSchedulePeriod currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public void setPlayButtonListener(PlayButtonClickListener listener) {
        playButtonListener = listener;
    }

    public void setCellListener(CellClickListener listener) {
        cellListener = listener;
    }

    /**
     * Only forgets the index. Button states already stored in the models stay as they are.
     */
    public void unsetPlayingCell() {
        playingCellPosition = null;
    }

    public void setPlayingCellPlayerButtonState(int state) {
        if (playingCellPosition != null) {
            setPlayerButtonState(playingCellPosition, state);
        }
    }

    /**
     * Returns null when no cell is active. Otherwise it casts the active model to CellModel and
     * builds the intent from its audio type and URL.
     */
    @Nullable
    public Intent getIntentForPlayingCell() {
        if (playingCellPosition == null) {
            return null;
        }

        CellModel model = (CellModel) models.get(playingCellPosition);
        return AudioUtils.getSyncingIntent(context, model.audioType, model.audioUrl);
    }

    /**
     * Copies the audio manager's player status into the model only when the current track's extra
     * URL equals the cell's audioUrl. With no current track, the model is left unchanged.
     */
    private void syncPlayerButtonStatus(CellModel model) {
        GOAudioManager audioManager = GOAudioManager.from(context);
        GOAudioTrackItem currentTrack = audioManager.getCurrentTrack();
        if (currentTrack == null) {
            return;
        }

        if (currentTrack.getExtraURL().equals(model.audioUrl)) {
            model.playerButtonStatus = audioManager.getPlayerStatus();
        }
    }


    /**
     * Models that are not CellModel are ignored. The state uses the codes read in
     * onBindViewHolder: 1 is playing, 2 is loading, and anything else is stopped.
     */
    private void setPlayerButtonState(int index, int state) {
        Model model = models.get(index);
        if (model == null) {
            return;
        }

        if (model instanceof CellModel) {
            ((CellModel) model).playerButtonStatus = state;
            notifyItemChanged(index);
        }
    }

    @Override
    @SuppressWarnings("ResourceType")
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(typeToLayout(type), viewGroup, false);
        return prepareViewHolder(view, type);
    }

    /**
     * Returns null for a type it does not know, although typeToLayout throws for such types before
     * this is reached from onCreateViewHolder.
     */
    protected RecyclerView.ViewHolder prepareViewHolder(View view, int type) {
        RecyclerView.ViewHolder viewHolder = null;

        if (type == DAILY_HEADER_TYPE) {
            DiscoverDailyHeaderHolder holder = new DiscoverDailyHeaderHolder(view);
            holder.getText().setTextColor(GOColorManager.from(context).getColor("discover_sectionHeader_text"));
            holder.getText().setBackgroundColor(GOColorManager.from(context).getColor("discover_sectionHeader_background"));
            viewHolder = holder;

        } else if (type == FESTIVAL_HEADER_TYPE) {
            DiscoverFestivalHeaderHolder holder = new DiscoverFestivalHeaderHolder(view, context);
            holder.getForeground().setForeground(GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed"));
            viewHolder = holder;

        } else if (type == CELL_TYPE || type == HEADLINER_CELL_TYPE) {
            DiscoverCellHolder holder = new DiscoverCellHolder(view);
            holder.getForeground().setForeground(GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed"));
            holder.getPlayerButton().setContentDescription(GOTextManager.from(context).getString(101700));

            // Wide images use the detail header overlay, and otherwise the featured-info
            // background.
            if (GOConfigManager.from(context).getBoolean("discover_use_wide_images")) {
                holder.getOverlay().setImageBitmap(GOImageManager.from(context).getDesignBitmap("detail_header_overlay"));
            } else {
                holder.getOverlay().setImageBitmap(GOImageManager.from(context).getDesignBitmap("discover_featuredinfo_background"));
            }

            holder.getTitle().setTextColor(GOColorManager.from(context).getColor("overlay_text"));
            holder.getSubtitle().setTextColor(GOColorManager.from(context).getColor("overlay_text"));

            // This uses the period at creation time. Binding sets subtitle visibility again for
            // every cell.
            if (currentPeriod != Constants.GOSchedulePeriod.During) {
                holder.getSubtitle().setVisibility(View.GONE);
            }

            viewHolder = holder;

        } else if (type == AD_TYPE) {
            DiscoverAdHolder holder = new DiscoverAdHolder(view);
            holder.getForeground().setForeground(GOColorManager.from(context).getStateListColorDrawable("transparent", "autocolor_pressed"));
            viewHolder = holder;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The casts below hold because getItemViewType reports the same model type the holder was
        // created for.
        Model model = models.get(position);

        int type = model.getModelType();

        if (type == DAILY_HEADER_TYPE) {
            DailyHeaderModel headerModel = (DailyHeaderModel) model;
            DiscoverDailyHeaderHolder headerHolder = (DiscoverDailyHeaderHolder) viewHolder;
            headerHolder.getText().setText(headerModel.text);

        } else if (type == FESTIVAL_HEADER_TYPE) {
            FestivalHeaderModel headerModel = (FestivalHeaderModel) model;
            DiscoverFestivalHeaderHolder headerHolder = (DiscoverFestivalHeaderHolder) viewHolder;
            // The image and the link are set only when the header is enabled in config. A null or
            // empty link leaves the view without a click listener.
            if (GOConfigManager.from(context).getBoolean("discover_header_visible")) {
                headerHolder.getImage().setImageDrawable(GOImageManager.from(context).getDesignDrawable(headerModel.imageName));
                String headerLink = getHeaderLink();
                if (headerLink != null && headerLink.length() > 0) {
                    headerHolder.itemView.setOnClickListener(new HeaderClickListener(headerLink));
                }
            }

        } else if (type == CELL_TYPE || type == HEADLINER_CELL_TYPE) {
            final CellModel cellModel = (CellModel) model;
            DiscoverCellHolder cellHolder = (DiscoverCellHolder) viewHolder;

            // Each flag applies to its own row type. For example, with discover_use_wide_images
            // true but a HEADLINER_CELL_TYPE row, only discover_use_wide_headliner_images can
            // select the wide image.
            final Boolean isUseWideImage = GOConfigManager.from(context).getBoolean("discover_use_wide_images") && type == CELL_TYPE;
            final Boolean isUseWideHeadlinerImage = GOConfigManager.from(context).getBoolean("discover_use_wide_headliner_images") && type == HEADLINER_CELL_TYPE;
            if (isUseWideImage || isUseWideHeadlinerImage) {
                GOImageManager.from(context).setDetailViewImage(cellHolder.getImage(), cellModel.type, cellModel.getId(), cellModel.photoSuffix);
            } else {
                GOImageManager.from(context).setDiscoverImage(cellHolder.getImage(), cellModel.type, cellModel.getId(), cellModel.photoSuffix);
            }

            cellHolder.getTitle().setText(cellModel.title);

            if (currentPeriod == Constants.GOSchedulePeriod.During) {
                cellHolder.getTag().setVisibility(View.GONE);

                if (!TextUtils.isEmpty(cellModel.subtitle)) {
                    cellHolder.getSubtitle().setText(cellModel.subtitle);
                    cellHolder.getSubtitle().setVisibility(View.VISIBLE);
                } else {
                    cellHolder.getSubtitle().setVisibility(View.GONE);
                }

                // onAir is compared with the numeric value of each period. During shows the on-air
                // tag, and Before darkens the image with a semi-transparent black filter.
                if (cellModel.onAir == Constants.GOSchedulePeriod.During.getValue()) {
                    cellHolder.getOnAirOverlay().setVisibility(View.VISIBLE);
                    cellHolder.getOnAirOverlay().setImageDrawable(GOImageManager.from(context).getDesignDrawable("discover_featureditem_onairtag"));
                } else {
                    cellHolder.getOnAirOverlay().setVisibility(View.GONE);
                }

                if (cellModel.onAir == Constants.GOSchedulePeriod.Before.getValue()) {
                    cellHolder.getImage().setColorFilter(0x88000000, PorterDuff.Mode.SRC_ATOP);
                } else {
                    // The filter is cleared explicitly because recycled holders may still carry
                    // the darkening from an earlier row.
                    cellHolder.getImage().setColorFilter(null);
                }
            } else {
                cellHolder.getSubtitle().setVisibility(View.GONE);
                cellHolder.getOnAirOverlay().setVisibility(View.GONE);
                cellHolder.getImage().setColorFilter(null);

                // A tagColor of 0 means no tag. INVISIBLE keeps the tag's space in the layout,
                // unlike GONE.
                if (cellModel.tagColor != 0) {
                    cellHolder.getTag().setVisibility(View.VISIBLE);
                    cellHolder.getTag().setBackgroundColor(cellModel.tagColor);
                } else {
                    cellHolder.getTag().setVisibility(View.INVISIBLE);
                }
            }

            // The position at bind time is stored so the click handler can find the model.
            cellHolder.itemView.setTag(position);
            cellHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cellListener == null) {
                        return;
                    }

                    int index = (Integer) view.getTag();
                    Model model = models.get(index);
                    if (model == null) {
                        return;
                    }

                    if (model instanceof CellModel) {
                        cellListener.onCLick((CellModel) model);
                    }
                }
            });

            // The play button appears only when both the audio URL and the audio type are set.
            if (cellModel.audioUrl != null && cellModel.audioType != null) {
                cellHolder.getPlayerButton().setVisibility(View.VISIBLE);
                cellHolder.getPlayerButton().setTag(position);
                cellHolder.getPlayerButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the active cell marks it stopped and asks the listener to
                        // toggle. Tapping another cell stops the previous one and marks the new
                        // one loading. For example, with cell 3 active, tapping cell 5 sets 3 to
                        // state 0, sets 5 to state 2, makes 5 active, and calls onStartNew with
                        // model 5.
                        Integer index = (Integer) view.getTag();
                        if (playingCellPosition != null) {
                            if (playingCellPosition.equals(index)) {
                                // The active cell stays recorded but shows stopped until
                                // setPlayingCellPlayerButtonState sets another state.
                                setPlayerButtonState(playingCellPosition, 0);
                                if (playButtonListener != null) {
                                    playButtonListener.onToggleCurrent();
                                }
                            } else {
                                setPlayerButtonState(playingCellPosition, 0);
                                setPlayerButtonState(index, 2);
                                playingCellPosition = index;
                                if (playButtonListener != null) {
                                    playButtonListener.onStartNew((CellModel) models.get(playingCellPosition));
                                }
                            }
                        } else {
                            setPlayerButtonState(index, 2);
                            playingCellPosition = index;
                            if (playButtonListener != null) {
                                playButtonListener.onStartNew((CellModel) models.get(playingCellPosition));
                            }
                        }
                    }
                });

                // The model's status is refreshed from GOAudioManager before drawing. A cell bound
                // in the playing state also becomes the active cell.
                syncPlayerButtonStatus(cellModel);
                switch (cellModel.playerButtonStatus) {
                    case 1:
                        // The audio manager's isHandlingPause() result is passed as the argument
                        // to setPlaying.
                        cellHolder.getPlayerButton().setPlaying(GOAudioManager.from(context).isHandlingPause());
                        playingCellPosition = position;
                        break;
                    case 2:
                        cellHolder.getPlayerButton().setLoading();
                        break;
                    default:
                        cellHolder.getPlayerButton().setStopped();
                        break;
                }
            } else {
                cellHolder.getPlayerButton().setVisibility(View.GONE);
            }
        } else if (type == AD_TYPE) {
            AdModel adModel = (AdModel) model;
            DiscoverAdHolder adViewHolder = (DiscoverAdHolder) viewHolder;

            adViewHolder.getBannerSpace().setImageDrawable(adModel.getAdBanner(context));

            final String adLink = adModel.getAdLink();
            final int adId = adModel.getAdId();

            if (!TextUtils.isEmpty(adLink)) {
                adViewHolder.itemView.setOnClickListener(new AdClickListener(adLink));
            }

            // Clearing pending callbacks means only the latest ad bound within 600 ms is reported.
            // For example, with two ads bound 200 ms apart, only the second sends a view, 600 ms
            // after its own bind.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sends a view path of the form "/ad/<id>", formatted with Locale.US.
                    GOMetricsManager.from(context).sendView(String.format(Locale.US, "/ad/%s", String.valueOf(adId)));
                }
            }, 600L);
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public int getItemViewType(int position) {
        return models.get(position).getModelType();
    }

    /**
     * Both header types share discover_header, and both cell types share discover_cell. Any other
     * type throws RuntimeException.
     */
    protected int typeToLayout(int type) {
        switch (type) {
            case DAILY_HEADER_TYPE:
                return R.layout.discover_header;
            case CELL_TYPE:
                return R.layout.discover_cell;
            case FESTIVAL_HEADER_TYPE:
                return R.layout.discover_header;
            case HEADLINER_CELL_TYPE:
                return R.layout.discover_cell;
            case AD_TYPE:
                return R.layout.banner_ad;
            default:
                throw new RuntimeException("unsupported type");
        }
    }

    @Override
    public long getItemId(int position) {
        return models.get(position).getInternalId();
    }

    private String getHeaderLink() {
        return GOConfigManager.from(context).getString("discover_header_link");
    }

    /**
     * onToggleCurrent is called when the active cell is tapped again, and onStartNew when a
     * different cell is tapped.
     */
    public interface PlayButtonClickListener {
        void onToggleCurrent();

        void onStartNew(CellModel newModel);
    }

    /**
     * Receives the CellModel found through the tapped row's stored position. It is not called when
     * no listener is set.
     */
    public interface CellClickListener {
        void onCLick(CellModel cell);
    }
}
