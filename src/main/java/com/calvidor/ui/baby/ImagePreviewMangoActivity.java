/*
 * Shows a swipeable pager of pictures given as a list of path strings, opening on a chosen page.
 * The static start method puts the list and index into the Intent under the keys "path" and
 * "index", and onCreate reads them back, installs the adapter and jumps to that index. For each
 * page the adapter builds a b_2 view and asks ImageLoader to load that path. A per-page callback
 * then sets the returned bitmap on the view.
 */
package com.calvidor.ui.baby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calvidor.goe.im.picture.ImageLoader;
import com.calvidor.goe.ui.RequestHelper;
import com.mangolive.video.R;

import e.h.a.b_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

public class ImagePreviewMangoActivity extends RequestHelper {

    private ViewPager viewPager;
    private ArrayList<String> imagePaths = new ArrayList<>();

    /**
     * The keys used here must match the ones onCreate reads, and the list passed becomes the
     * adapter's data.
     */
    public static void start(Context context, ArrayList<String> paths, int currentIndex) {
        context.startActivity(new Intent(context, ImagePreviewMangoActivity.class)
                .putStringArrayListExtra("path", paths)
                .putExtra("index", currentIndex));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        findViewById(R.id.close).setOnClickListener(v -> finish());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Replaces the field's empty default; setAdapter comes after this because getCount reads
        // the field.
        imagePaths = getIntent().getStringArrayListExtra("path");
        viewPager.setAdapter(new PreviewPagerAdapter());
        // Falls back to the first page when no index was passed; false jumps straight to that page
        // with no scroll animation.
        int index = getIntent().getIntExtra("index", 0);
        viewPager.setCurrentItem(index, false);
    }

    class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            b_2 imageView = new b_2(ImagePreviewMangoActivity.this);
            container.addView(imageView);
            imageView.setTag(position);
            String path = imagePaths.get(position);
            // Each callback holds its own page's view, so a result that arrives late is set on the
            // view it was requested for.
            ImageLoader.INSTANCE.loadPreview(path, ImagePreviewMangoActivity.this,
                    new PreviewLoadCallback(path, imageView, position));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, which is what
            // isViewFromObject's identity check relies on.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        class PreviewLoadCallback implements Function1<Bitmap, Unit> {
            private final String path;
            private final b_2 imageView;
            private final int position;

            PreviewLoadCallback(String path, b_2 imageView, int position) {
                this.path = path;
                this.imageView = imageView;
                this.position = position;
            }

            @Override
            public Unit invoke(Bitmap bitmap) {
                // Leaves the view untouched once the activity is finishing; Unit is returned
                // because this implements a Kotlin function type.
                if (isFinishing()) return Unit.INSTANCE;
                imageView.setImageBitmap(bitmap);
                return Unit.INSTANCE;
            }
        }
    }

}
