/*
 * Shows a grid of device media grouped by folder, lets the user pick items and hands the result to
 * a listener set statically before launch. onCreate reads the options, builds the views, grid and
 * folder popup, then starts a MediaScanner scan. The scan result fills the popup and shows the
 * first folder in the grid. The next button either starts a crop on the first selected item, whose
 * returned path is attached in onActivityResult, or delivers the selection directly. The video
 * preview screen reports back through a listener set here, so the preview's selection either
 * closes this screen or replaces the grid's selection.
 */
package com.tortatix.activity.media.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortatix.activity.media.MediaOptions;
import com.tortatix.activity.media.MediaPicker;
import com.tortatix.activity.media.adapter.MediaAdapter;
import com.tortatix.activity.media.bean.MediaFolder;
import com.tortatix.activity.media.bean.MediasInfo;
import com.tortatix.activity.media.crop.CropImage;
import com.tortatix.activity.media.crop.CropImageView;
import com.tortatix.activity.media.scanner.MediaScanner;
import com.tortatix.activity.media.scanner.ScanListener;
import com.tortatix.activity.media.widget.FolderPopup;
import com.tortatix.activity.utils.DimenUtils;
import com.tortatix.activity.utils.FileUtils;
import com.tortatix.activity.utils.ResUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorActivity extends Activity {

    /**
     * Static so the picker can set it before launching. It is cleared in onDestroy once the
     * picker finishes (a recreated screen keeps it), and it receives null when the user closes or
     * backs out.
     */
    private static MediaPicker.OnSelectorListener sListener;
    private MediaAdapter mAdapter; //多张图片选择的适配器
    private MediaOptions mOptions;
    private FolderPopup mFolderPopup;
    private GridView mGridView;
    private TextView mFolderNameView;
    private ImageView mCloseButton;
    private TextView mNextButton;
    private Activity mActivity;
    private MediaAdapter.SelectionListener mSelectionListener;

    public static void setListener(MediaPicker.OnSelectorListener listener) {
        sListener = listener;
    }

    /**
     * Reads the options before initGrid and loadImages use them. The preview listener is what
     * returns a video choice. isFinish true forwards the list to sListener and closes; false only
     * syncs the grid with what was toggled in the preview.
     */
    private void initOptions() {
        mOptions = (MediaOptions) getIntent().getSerializableExtra("imagePicker_options");
        VideoPreviewActivity.setPreviewListener(new VideoPreviewActivity.PreviewListener() {
            @Override
            public void onPreviewResult(List<MediasInfo> mediasInfos, boolean isFinish) {
                if (isFinish) {
                    if (sListener != null) {
                        sListener.onResult(mediasInfos);
                    }

                    finish();
                } else {
                    mAdapter.setSelectedMedias(mediasInfos);
                }
            }
        });
    }

    private void initViews() {
        mCloseButton = findViewById(ResUtils.getId(mActivity, "wp_img_selector_close"));
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sListener != null) {
                    sListener.onResult(null);
                }

                finish();
            }
        });
        // Runs whenever the adapter's selection changes. For example, with 3 items selected the
        // button shows "<next text>(3)" with the checked background and accepts clicks; with 0 it
        // shows the plain text, the unselected look, and is not clickable.
        mSelectionListener = new MediaAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                //底部按钮状态获取
                mNextButton.setBackgroundResource(ResUtils.getDrawableId(mActivity, mAdapter.getSelectedMedias().size() <= 0 ? "wp_friend_album_next" : "wp_friend_album_next_checked"));
                mNextButton.setTextColor(ResUtils.getColor(mActivity, mAdapter.getSelectedMedias().size() <= 0 ? "wp_friend_img_next_unselect_text" : "wp_friend_img_next_select_text"));
                mNextButton.setClickable(mAdapter.getSelectedMedias().size() > 0);
                mNextButton.setText(mAdapter.getSelectedMedias().size() <= 0 ? ResUtils.getString(mActivity, "wp_friend_img_album_next") : String.format("%s(%s)", ResUtils.getString(mActivity, "wp_friend_img_album_next"), mAdapter.getSelectedMedias().size()));
            }
        };


        mNextButton = findViewById(ResUtils.getId(mActivity, "wp_img_selector_next"));
        // If the font asset cannot be loaded, the button keeps its default typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HYJinKaiJ.ttf");
            mNextButton.setTypeface(typeface);
        } catch (Exception e) {
        }

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns when the adapter reports itself empty, so nothing is delivered or
                // cropped in that case.
                if (mAdapter.isEmpty()) {
                    return;
                }
                // In crop mode only the first selected item is sent to the crop screen with a 1:1
                // aspect. Delivery then waits for onActivityResult instead of happening here.
                if (mOptions.isCrop) {
                    Uri imageUri = Uri.fromFile(new File(mAdapter.getSelectedMedias().get(0).getShowPath()));
                    CropImage.a(imageUri).a(1, 1).a(2.0F).b(0.0F).a(CropImageView.c.ON).a(ImageSelectorActivity.this);
                } else {
                    if (sListener != null) {
                        sListener.onResult(mAdapter.getSelectedMedias());
                    }
                    finish();
                }
            }
        });
        // Setting the click listener makes the view clickable, so it is turned off again until
        // something is selected.
        mNextButton.setClickable(false);
    }

    private void loadImages() {
        // The scan runs through TaskRunner, so the callback may come off the main thread.
        MediaScanner.getInstance().scan(mActivity, mOptions, new ScanListener() {
            @Override
            public void onScanComplete(final List<MediaFolder> imageFolderList) {
                // An empty scan result leaves the grid and folder popup empty, and the folder name
                // unchanged.
                if (imageFolderList.isEmpty()) {
                    return;
                }
                // Views may only be touched on the UI thread, so the results are applied there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mFolderPopup.setFolders(imageFolderList);

                        // Index 0 is the "全部" folder whenever the scan found anything, so the grid
                        // starts with every item.
                        mAdapter.setImages(imageFolderList.get(0).getImages());
                        mFolderNameView.setText(imageFolderList.get(0).getName());
                        // Re-syncs the button with any selection restored before the scan
                        // finished.
                        mNextButton.setClickable(mAdapter.getSelectedMedias().size() > 0);
                    }
                });
            }
        });
    }

    private void initFolderPopup() {

        mFolderPopup = new FolderPopup(mActivity);
        mFolderPopup.setFolderSelectListener(new FolderPopup.FolderSelectListener() {
            @Override
            public void onFolderSelected(MediaFolder folder) {
                mAdapter.setImages(folder.getImages());
                mFolderNameView.setText(folder.getName());
            }
        });

        mFolderNameView = findViewById(ResUtils.getId(mActivity, "wp_img_selector_folder_name"));

        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/HYJinKaiJ.ttf");
            mFolderNameView.setTypeface(typeface);
        } catch (Exception e) {
        }

        mFolderNameView.setCompoundDrawablePadding(DimenUtils.dp2px(mActivity, 20.0F));
        mFolderNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFolderPopup();
            }
        });
    }

    /**
     * Needs mOptions from initOptions and mSelectionListener from initViews, so it must run after
     * both.
     */
    private void initGrid() {
        mGridView = findViewById(ResUtils.getId(mActivity, "wp_img_selector_grid"));
        mAdapter = new MediaAdapter(mActivity);
        mAdapter.setSelectionListener(mSelectionListener);
        mAdapter.setMaxPickedNum(mOptions.maxPickedNum);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * 计算目录弹窗高度
     */
    private void toggleFolderPopup() {
        if (mFolderPopup.isShowing()) {
            mFolderPopup.dismiss();
        } else {
            // The popup fills the space from the bottom of the folder name down to the screen
            // bottom. For example, on a 2000 px screen with the anchor ending at y=300, it is 1700
            // px tall and drawn starting at y=300.
            Rect anchorRect = new Rect();
            mFolderNameView.getGlobalVisibleRect(anchorRect);

            mFolderPopup.setHeight(DimenUtils.getScreenHeight(mActivity) - anchorRect.bottom);
            mFolderPopup.showAtLocation(mFolderNameView, Gravity.NO_GRAVITY, 0, anchorRect.bottom);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent, whatever its request or result code, is read as the crop result.
        // Its path becomes the first selected item's crop path before the whole selection is
        // delivered. A null intent leaves this screen open.
        if (data != null) {
            String url = FileUtils.getPath(mActivity, CropImage.a(data).b());
            mAdapter.getSelectedMedias().get(0).setCropPath(url);
            if (sListener != null) {
                sListener.onResult(mAdapter.getSelectedMedias());
            }
            finish();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the selection across a recreate, so a crop result that returns to the new screen
        // still has its first item.
        outState.putSerializable("selectedMedias", new ArrayList<>(mAdapter.getSelectedMedias()));
    }

    /**
     * Runs after onCreate, so mAdapter already exists to take the saved selection.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mAdapter.setSelectedMedias((List<MediasInfo>) savedInstanceState.getSerializable("selectedMedias"));
    }

    /**
     * Closing without a choice is reported as a null result before the screen goes away.
     */
    @Override
    public void onBackPressed() {
        if (sListener != null) {
            sListener.onResult(null);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;
        setContentView(ResUtils.getLayoutId(mActivity, "wp_activity_image_selector"));

        // The order matters: initViews creates the selection listener that initGrid hands to the
        // adapter, and loadImages needs the adapter, popup and folder name view ready for its
        // callback.
        initOptions();
        initViews();
        initGrid();
        initFolderPopup();
        loadImages();
    }

    @Override
    protected void onDestroy() {
        // Clears both static listeners so they don't keep this activity reachable after it is
        // destroyed. The result listener stays when the screen is only recreated (e.g. rotation),
        // since the new instance still delivers to it; the new instance sets its own preview
        // listener.
        if (isFinishing()) {
            sListener = null;
        }
        VideoPreviewActivity.setPreviewListener(null);
        super.onDestroy();
    }


}
