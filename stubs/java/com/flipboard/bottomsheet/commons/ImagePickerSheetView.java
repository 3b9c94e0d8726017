// Stand-in for Flipboard's bottomsheet library (com.flipboard:bottomsheet-commons), which no registry here serves.
package com.flipboard.bottomsheet.commons;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A sheet with a title and a grid of tiles: camera, picker, then the device's newest images.
 */
public class ImagePickerSheetView extends LinearLayout {

    private static final int COLUMNS = 3;

    public interface ImageProvider {
        void onProvideImage(ImageView imageView, Uri imageUri, int size);
    }

    public interface OnTileSelectedListener {
        void onTileSelected(ImagePickerTile selectedTile);
    }

    public static class ImagePickerTile {
        private static final int IMAGE = 0, CAMERA = 1, PICKER = 2;

        private final int type;
        private final Uri imageUri;

        ImagePickerTile(int type, Uri imageUri) {
            this.type = type;
            this.imageUri = imageUri;
        }

        public boolean isCameraTile() {
            return type == CAMERA;
        }

        public boolean isPickerTile() {
            return type == PICKER;
        }

        public boolean isImageTile() {
            return type == IMAGE;
        }

        public Uri getImageUri() {
            return imageUri;
        }
    }

    public static class Builder {
        private final Context context;
        private int maxItems;
        private boolean showCameraOption;
        private boolean showPickerOption;
        private ImageProvider imageProvider;
        private OnTileSelectedListener onTileSelectedListener;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxItems(int maxItems) {
            this.maxItems = maxItems;
            return this;
        }

        public Builder setShowCameraOption(boolean showCameraOption) {
            this.showCameraOption = showCameraOption;
            return this;
        }

        public Builder setShowPickerOption(boolean showPickerOption) {
            this.showPickerOption = showPickerOption;
            return this;
        }

        public Builder setImageProvider(ImageProvider imageProvider) {
            this.imageProvider = imageProvider;
            return this;
        }

        public Builder setOnTileSelectedListener(OnTileSelectedListener onTileSelectedListener) {
            this.onTileSelectedListener = onTileSelectedListener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ImagePickerSheetView create() {
            return new ImagePickerSheetView(this);
        }
    }

    private final Builder builder;
    private final GridLayout grid;
    private final int tileSize;

    private ImagePickerSheetView(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        tileSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        int padding = tileSize / 8;
        TextView titleView = new TextView(builder.context);
        titleView.setText(builder.title);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView);

        grid = new GridLayout(builder.context);
        grid.setColumnCount(COLUMNS);
        ScrollView scrollView = new ScrollView(builder.context);
        scrollView.addView(grid);
        addView(scrollView);

        if (builder.showCameraOption)
            addLabelTile(new ImagePickerTile(ImagePickerTile.CAMERA, null), "Camera");
        if (builder.showPickerOption)
            addLabelTile(new ImagePickerTile(ImagePickerTile.PICKER, null), "Pick image");
        addImageTiles();
    }

    private void addLabelTile(ImagePickerTile tile, String label) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        addTile(view, tile);
    }

    private void addImageTiles() {
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC, " + MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null)
            return;
        try {
            while (cursor.moveToNext() && cursor.getPosition() < builder.maxItems) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                ImageView view = new ImageView(getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                addTile(view, new ImagePickerTile(ImagePickerTile.IMAGE, uri));
                builder.imageProvider.onProvideImage(view, uri, tileSize);
            }
        } finally {
            cursor.close();
        }
    }

    private void addTile(View view, final ImagePickerTile tile) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.onTileSelectedListener.onTileSelected(tile);
            }
        });
        grid.addView(view, tileSize, tileSize);
    }
}
