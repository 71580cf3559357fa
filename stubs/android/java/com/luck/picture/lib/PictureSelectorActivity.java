// Stand-in for PictureSelector (com.luck.picture.lib.PictureSelectorActivity): a plain picker built
// in code. Gallery: a grid of the device's images (MediaStore), tap to select (single mode returns
// at once), "完成" returns. Camera: the system camera writes into the camera path. Each picked
// image is centre-cropped to the aspect ratio when cropping is on (single pick) and, when
// compression is on, re-encoded as JPEG into the compress path if larger than the minimum size.
// Also shows a full-screen preview (PictureSelector.openExternalPreview).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.EventEntity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.rxbus2.Subscribe;
import com.luck.picture.lib.rxbus2.ThreadMode;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    static final String CAMERA = "camera";
    static final String PREVIEW = "preview";
    static final String POSITION = "position";
    private static final int REQ_CAPTURE = 909;

    private final List<String> images = new ArrayList<>();
    private ArrayList<String> selected = new ArrayList<>();
    private File captureFile;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        if (in.hasExtra(PREVIEW)) {
            showPreview();
        } else if (in.getBooleanExtra(CAMERA, false)) {
            if (savedInstanceState == null) {
                startOpenCamera();
            }
        } else {
            showGallery();
        }
    }

    @SuppressWarnings("unchecked")
    private void showPreview() {
        final List<LocalMedia> medias = (List<LocalMedia>) getIntent().getSerializableExtra(PREVIEW);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return medias.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LocalMedia m = medias.get(position);
                PhotoView view = new PhotoView(container.getContext());
                view.setOnPhotoTapListener((v, x, y) -> finish());
                Glide.with(PictureSelectorActivity.this)
                        .load(m.isCompressed() ? m.getCompressPath() : m.isCut() ? m.getCutPath() : m.getPath())
                        .into(view);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));
        setContentView(pager);
    }

    private boolean single() {
        return getIntent().getIntExtra("mode", PictureConfig.MULTIPLE) == PictureConfig.SINGLE;
    }

    private void showGallery() {
        ArrayList<String> pre = getIntent().getStringArrayListExtra("selected");
        if (pre != null) {
            selected = pre;
        }
        String[] cols = {MediaStore.Images.Media.DATA};
        try (Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c != null && c.moveToNext()) {
                images.add(c.getString(0));
            }
        } catch (RuntimeException e) {
            // no permission or no media store: an empty grid
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        if (getIntent().getBooleanExtra("cameraButton", true)) {
            Button camera = new Button(this);
            camera.setText("拍照");
            camera.setOnClickListener(v -> startOpenCamera());
            bar.addView(camera);
        }
        done = new Button(this);
        done.setOnClickListener(v -> pick(new ArrayList<>(selected)));
        bar.addView(done);
        root.addView(bar);
        final GridView grid = new GridView(this);
        grid.setNumColumns(getIntent().getIntExtra("span", 4));
        final int size = getResources().getDisplayMetrics().widthPixels / grid.getNumColumns();
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView == null ? new ImageView(parent.getContext()) : (ImageView) convertView;
                iv.setLayoutParams(new GridView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setPadding(4, 4, 4, 4);
                iv.setBackgroundColor(selected.contains(images.get(position)) ? 0xFF2196F3 : 0);
                Glide.with(PictureSelectorActivity.this).load(images.get(position)).into(iv);
                return iv;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = images.get(position);
            if (single()) {
                List<String> one = new ArrayList<>();
                one.add(path);
                pick(one);
                return;
            }
            if (!selected.remove(path) && selected.size() < getIntent().getIntExtra("max", 9)) {
                selected.add(path);
            }
            updateDone();
            ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        updateDone();
        setContentView(root);
    }

    private void updateDone() {
        done.setText("完成(" + selected.size() + "/" + getIntent().getIntExtra("max", 9) + ")");
    }

    public void startOpenCamera() {
        capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg");
    }

    public void startOpenCameraVideo() {
        capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4");
    }

    public void startOpenCameraAudio() {
        capture(MediaStore.Audio.Media.RECORD_SOUND_ACTION, ".amr");
    }

    private void capture(String action, String suffix) {
        String dir = getIntent().getStringExtra("cameraPath");
        File folder = dir != null ? new File(dir) : getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        folder.mkdirs();
        captureFile = new File(folder, "CAMERA_" + System.currentTimeMillis() + suffix);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", captureFile);
        } catch (RuntimeException e) {
            uri = Uri.fromFile(captureFile);
        }
        Intent intent = new Intent(action);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQ_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_CAPTURE) {
            return;
        }
        String path = null;
        if (resultCode == RESULT_OK) {
            if (captureFile != null && captureFile.length() > 0) {
                path = captureFile.getAbsolutePath();
            } else if (data != null && data.getData() != null) {
                path = data.getData().getPath();
            }
        }
        if (path != null) {
            List<String> one = new ArrayList<>();
            one.add(path);
            pick(one);
        } else if (getIntent().getBooleanExtra(CAMERA, false)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventEntity event) {
        if (event != null && event.medias != null) {
            finishWith(new ArrayList<>(event.medias));
        }
    }

    /** Crops / compresses the picked files off the main thread, then returns them. */
    private void pick(final List<String> paths) {
        if (paths.isEmpty()) {
            return;
        }
        new Thread(() -> {
            final ArrayList<LocalMedia> result = new ArrayList<>();
            for (String p : paths) {
                String type = p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".amr") ? "audio/amr" : "image/jpeg";
                LocalMedia m = new LocalMedia(p, 0, PictureMimeType.isPictureType(type), type);
                if (type.startsWith("image")) {
                    process(m);
                }
                result.add(m);
            }
            runOnUiThread(() -> finishWith(result));
        }).start();
    }

    private void process(LocalMedia m) {
        Intent in = getIntent();
        String source = m.getPath();
        if (in.getBooleanExtra("crop", false) && single()) {
            Bitmap b = BitmapFactory.decodeFile(source);
            if (b != null) {
                int rx = in.getIntExtra("ratioX", b.getWidth());
                int ry = in.getIntExtra("ratioY", b.getHeight());
                int w = Math.min(b.getWidth(), b.getHeight() * rx / ry);
                int h = Math.min(b.getHeight(), w * ry / rx);
                Bitmap cut = Bitmap.createBitmap(b, (b.getWidth() - w) / 2, (b.getHeight() - h) / 2, w, h);
                File f = new File(PictureFileUtils.cacheDir(this), "CUT_" + System.nanoTime() + ".jpg");
                if (save(cut, f)) {
                    m.setCutPath(f.getAbsolutePath());
                    source = f.getAbsolutePath();
                }
            }
        }
        if (!in.getBooleanExtra("compress", false)) {
            return;
        }
        m.setCompressed(true);
        m.setCompressPath(source);
        if (new File(source).length() <= in.getIntExtra("minKb", 100) * 1024L) {
            return;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source, o);
        o.inSampleSize = 1;
        while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > 1600) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        Bitmap b = BitmapFactory.decodeFile(source, o);
        String dir = in.getStringExtra("compressPath");
        File folder = dir != null ? new File(dir) : PictureFileUtils.cacheDir(this);
        folder.mkdirs();
        File f = new File(folder, "COMPRESS_" + System.nanoTime() + ".jpg");
        if (b != null && save(b, f)) {
            m.setCompressPath(f.getAbsolutePath());
        }
    }

    private static boolean save(Bitmap b, File f) {
        try (OutputStream out = new FileOutputStream(f)) {
            return b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            return false;
        }
    }

    private void finishWith(ArrayList<LocalMedia> medias) {
        setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, medias));
        finish();
    }
}
