/*
 * Builds its two rows in code and keeps the reply in progress as view state: the picked pictures
 * in selectMap, the location fix in place, and the recorder with its file while the record button
 * is held. init must run before any button is used, since the picture button and both send paths
 * call the fragment and listener it sets. The hosting fragment must also forward onActivityResult
 * here for picks to land. All three buttons start disabled until setSendPerm(true). Sending hands
 * a SendModel to the listener and clears the text and pictures.
 */
package com.brasanix.discuz.activity.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.brasanix.discuz.android.model.BaseModel;
import com.brasanix.discuz.android.model.PictureModel;
import com.brasanix.lowest.base.utils.ImageUtil;
import com.brasanix.lowest.base.utils.LocationUtil;
import com.brasanix.lowest.base.utils.MCLogUtil;
import com.brasanix.lowest.base.utils.MCResource;
import com.brasanix.lowest.base.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The reply bar: a text box with its send button, a button that picks pictures with Android's
 * picker, a button held down to record a voice reply and a switch that adds the user's place.
 * The send button hands the words, pictures and place on as a SendModel, a finished recording
 * as a RecordModel.
 */
public class MCMultiBottomView extends LinearLayout {

    /**
     * Receives either a SendModel or a RecordModel, both typed as BaseModel, so a receiver must
     * check which one it got.
     */
    public interface OnSendListener {
        void onSend(BaseModel model);
    }

    /**
     * Request code for the picker; onActivityResult ignores any other code.
     */
    private static final int PICK_PICTURES = 1;

    private final MCResource resource;
    private final EditText editText;
    private final Button sendBtn, picBtn, recordBtn;
    private final CheckBox placeBox;
    /**
     * Keyed by the absolute path of each cached copy; the linked map keeps pick order, which
     * PicModel carries on.
     */
    private final Map<String, PictureModel> selectMap = new LinkedHashMap<String, PictureModel>();
    private Fragment fragment;
    private OnSendListener listener;
    /**
     * Cleared on every switch change, and set only by a fix that arrives while the switch is on.
     */
    private BDLocation place;
    /**
     * Non-null only between a successful start and stopRecording, which treats null as nothing to
     * stop.
     */
    private MediaRecorder recorder;
    private File recordFile;

    public MCMultiBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        resource = MCResource.getInstance(context);
        LinearLayout row = addRow();
        editText = new EditText(context);
        editText.setHint(resource.getString("mc_forum_reply_hint"));
        // Width 0 with weight 1 gives the text box all the row width the send button leaves.
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendBtn = addButton(row, "mc_forum_send");
        row = addRow();
        picBtn = addButton(row, "mc_forum_pictures");
        recordBtn = addButton(row, "mc_forum_record_hold");
        placeBox = new CheckBox(context);
        placeBox.setText(resource.getString("mc_forum_place"));
        row.addView(placeBox);

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        picBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment starts the picker so that the result reaches its onActivityResult;
                // fragment is null until init.
                fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), PICK_PICTURES);
            }
        });
        recordBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is consumed, so the button's own click and press handling never
                // runs. Up keeps the recording; cancel, when the gesture is taken away, discards
                // it.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startRecording();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    stopRecording(event.getActionMasked() == MotionEvent.ACTION_UP);
                }
                return true;
            }
        });
        placeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking drops the place; checking again waits for a new fix, so a send made
                // before the fix arrives carries no place.
                place = null;
                if (isChecked) {
                    requestPlace();
                }
            }
        });
        setSendPerm(false);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private Button addButton(LinearLayout row, String textName) {
        Button button = new Button(getContext());
        button.setText(resource.getString(textName));
        row.addView(button);
        return button;
    }

    /**
     * The fragment that starts the picture picker (its onActivityResult comes back here) and
     * the listener of what is sent.
     */
    public void init(Fragment fragment, OnSendListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    /**
     * Sending needs a loaded topic.
     */
    public void setSendPerm(boolean canSend) {
        // startRecording also checks the record button's enabled state before it records.
        sendBtn.setEnabled(canSend);
        picBtn.setEnabled(canSend);
        recordBtn.setEnabled(canSend);
    }

    public void hidePanel() {
        editText.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Opens the text box; the keyboard shows once the box is on screen.
     */
    public void showKeyboard() {
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * Keeps a copy of each picked picture in the app's files, as the select map's entries.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request is ignored, and the count label stays as it was.
        if (requestCode != PICK_PICTURES || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<Uri> uris = new ArrayList<Uri>();
        // Multiple picks arrive as clip data, which is re-read on each turn; a single pick may
        // come only through getData, which is used only when clip data gave nothing.
        for (int i = 0; data.getClipData() != null && i < data.getClipData().getItemCount(); i++) {
            uris.add(data.getClipData().getItemAt(i).getUri());
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        // Copies go into a pictures folder under the cache dir; mkdirs does nothing when the
        // folder already exists.
        File dir = new File(getContext().getCacheDir(), "pictures");
        dir.mkdirs();
        for (Uri uri : uris) {
            // The time plus the current map size keeps names apart within one pick: two pictures
            // copied in the same millisecond onto an empty map get suffixes _0 and _1.
            File file = new File(dir, "picture" + System.currentTimeMillis() + "_" + selectMap.size() + ".jpg");
            try {
                // A failing copy, including a uri that cannot be opened, is logged and skipped;
                // the other pictures are still kept.
                ImageUtil.copy(getContext().getContentResolver().openInputStream(uri), new FileOutputStream(file));
                selectMap.put(file.getAbsolutePath(), new PictureModel(file.getAbsolutePath()));
            } catch (IOException e) {
                MCLogUtil.e("MCMultiBottomView", uri + ": " + e);
            }
        }
        showPictureCount();
    }

    private void showPictureCount() {
        // The base label plus the count in brackets, so three pictures add " (3)"; with none the
        // label stays bare.
        picBtn.setText(resource.getString("mc_forum_pictures") + (selectMap.isEmpty() ? "" : " (" + selectMap.size() + ")"));
    }

    private void send() {
        String text = editText.getText().toString().trim();
        // A place alone sends nothing; the reply needs words or at least one picture.
        if (text.length() == 0 && selectMap.isEmpty()) {
            return;
        }
        // The pictures are copied into a new map because selectMap is cleared below. The place
        // string is latitude then longitude to four places with a dot, from Locale.US, so
        // 31.234567 gives 31.2346; PoiModel itself takes longitude first.
        SendModel model = new SendModel(text.length() == 0 ? null : new WordModel(text),
                selectMap.isEmpty() ? null : new PicModel(new LinkedHashMap<String, PictureModel>(selectMap)),
                place == null ? null : new PoiModel(place.getLongitude(), place.getLatitude(),
                        String.format(Locale.US, "%.4f, %.4f", place.getLatitude(), place.getLongitude())));
        // Text and pictures are cleared before the listener runs; place stays, so it rides along
        // on later sends while the switch is on.
        editText.setText("");
        selectMap.clear();
        showPictureCount();
        listener.onSend(model);
    }

    /**
     * True when the app holds the permission; otherwise asks the user for it.
     */
    private boolean permitted(String permission) {
        // Checks the permission for this process's own pid and uid.
        if (getContext().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Below Android M nothing is asked and the call just returns false. The request uses code
        // 0 and needs the context to be an Activity. A later grant does not retry the action, so
        // the user must check the switch or hold the button again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Activity) getContext()).requestPermissions(new String[] {permission}, 0);
        }
        return false;
    }

    private void requestPlace() {
        if (!permitted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Unchecking runs the switch listener, which clears place.
            placeBox.setChecked(false);
            return;
        }
        LocationUtil.getInstance(getContext()).requestLocation(new LocationUtil.LocationDelegate() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null fix unchecks the switch and shows a warning; a fix that arrives after the
                // user unchecked is dropped.
                if (location == null) {
                    placeBox.setChecked(false);
                    ToastUtils.toastByResName(getContext(), "mc_forum_location_fail_warn");
                } else if (placeBox.isChecked()) {
                    place = location;
                }
            }
        });
    }

    private void startRecording() {
        if (!recordBtn.isEnabled() || !permitted(Manifest.permission.RECORD_AUDIO)) {
            return;
        }
        try {
            File dir = new File(getContext().getCacheDir(), "voice");
            dir.mkdirs();
            // Each recording gets a fresh temp name, so earlier files are not overwritten.
            recordFile = File.createTempFile("voice", ".m4a", dir);
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordBtn.setText(resource.getString("mc_forum_record_release"));
        } catch (IOException | RuntimeException e) {
            MCLogUtil.e("MCMultiBottomView", "recording: " + e);
            // Any failure goes through stopRecording(false). With no recorder yet it returns at
            // once; otherwise the recorder is released and the file deleted.
            stopRecording(false);
        }
    }

    /**
     * Ends the recording; a kept one that holds sound is sent, any other is deleted.
     */
    private void stopRecording(boolean keep) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any sound was recorded.
            keep = false;
        }
        recorder.release();
        // Nulled before sending, so a second up or cancel event finds nothing to stop.
        recorder = null;
        recordBtn.setText(resource.getString("mc_forum_record_hold"));
        if (keep && recordFile.length() > 0) {
            listener.onSend(new RecordModel(recordFile.getAbsolutePath()));
        } else {
            recordFile.delete();
        }
    }

    /**
     * A reply from the text box: its words, pictures and place, each null when not given.
     */
    public static class SendModel extends BaseModel {

        private static final long serialVersionUID = 1L;

        /**
         * Each part is null when absent; send never builds one with both words and pictures null.
         */
        private final WordModel wordModel;
        private final PicModel picModel;
        private final PoiModel poiModel;

        public SendModel(WordModel wordModel, PicModel picModel, PoiModel poiModel) {
            this.wordModel = wordModel;
            this.picModel = picModel;
            this.poiModel = poiModel;
        }

        public WordModel getWordModel() {
            return wordModel;
        }

        public PicModel getPicModel() {
            return picModel;
        }

        public PoiModel getPoiModel() {
            return poiModel;
        }
    }

    /**
     * A voice reply: the recorded file, later the url it was uploaded to.
     */
    public static class RecordModel extends BaseModel {

        private static final long serialVersionUID = 1L;

        private String audioPath;

        public RecordModel(String audioPath) {
            this.audioPath = audioPath;
        }

        public String getAudioPath() {
            return audioPath;
        }

        public void setAudioPath(String audioPath) {
            this.audioPath = audioPath;
        }
    }

    public static class WordModel extends BaseModel {

        private static final long serialVersionUID = 1L;

        private final String content;

        public WordModel(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * The chosen pictures by their file path.
     */
    public static class PicModel extends BaseModel {

        private static final long serialVersionUID = 1L;

        /**
         * Holds the copy made in send, so clearing the bar afterwards does not empty it.
         */
        private final LinkedHashMap<String, PictureModel> selectMap;

        public PicModel(LinkedHashMap<String, PictureModel> selectMap) {
            this.selectMap = selectMap;
        }

        public Map<String, PictureModel> getSelectMap() {
            return selectMap;
        }
    }

    /**
     * The user's place, shown with the reply (open) when the place switch is on.
     */
    public static class PoiModel extends BaseModel {

        private static final long serialVersionUID = 1L;

        private final double longitude;
        private final double latitude;
        private final String locationStr;

        /**
         * Longitude comes before latitude here.
         */
        public PoiModel(double longitude, double latitude, String locationStr) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.locationStr = locationStr;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public String getLocationStr() {
            return locationStr;
        }

        /**
         * A place is only sent while the switch is on.
         */
        public boolean isOpen() {
            return true;
        }
    }
}
