// Stand-in for danylovolokh's HashTagHelper (com.github.danylovolokh:hashtag-helper), which no registry here serves.
package com.volokh.danylo.hashtaghelper;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours every #tag of a TextView's text, now and after each text change, and reports taps on a
 * tag (without its '#') to the listener.
 */
public final class HashTagHelper {

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {
        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener);
        }
    }

    private final int color;
    private final OnHashTagClickListener listener;
    private TextView textView;

    private HashTagHelper(int color, OnHashTagClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    public void handle(TextView textView) {
        this.textView = textView;
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setTagSpans(s);
            }
        });
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Re-setting the text runs the watcher over what is already there.
        textView.setText(textView.getText());
    }

    public List<String> getAllHashTags() {
        List<String> tags = new ArrayList<>();
        CharSequence text = textView.getText();
        for (int[] range : findTags(text)) {
            tags.add(text.subSequence(range[0] + 1, range[1]).toString());
        }
        return tags;
    }

    private void setTagSpans(Spannable text) {
        for (TagSpan span : text.getSpans(0, text.length(), TagSpan.class)) {
            text.removeSpan(span);
        }
        for (int[] range : findTags(text)) {
            text.setSpan(new TagSpan(text.subSequence(range[0] + 1, range[1]).toString()),
                    range[0], range[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /** Start (at the '#') and end of each tag: a '#' followed by letters, digits or '_'. */
    private static List<int[]> findTags(CharSequence text) {
        List<int[]> ranges = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) != '#') {
                i++;
                continue;
            }
            int end = i + 1;
            // Here '_' always counts as a tag character; the library takes only letters and digits
            // unless extra characters are passed to create.
            while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
                end++;
            }
            if (end > i + 1)
                ranges.add(new int[]{i, end});
            i = end;
        }
        return ranges;
    }

    private class TagSpan extends ClickableSpan {
        private final String hashTag;

        TagSpan(String hashTag) {
            this.hashTag = hashTag;
        }

        @Override
        public void onClick(View widget) {
            listener.onHashTagClicked(hashTag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
        }
    }
}
