/*
 * A base for a native editable text field shown through NativeViewComponent. The subclass creates
 * the EditText, and optionally a container around it, and passes it to setView. setView applies
 * the single-line and length settings before the view is placed. Text, length limit and font given
 * before the EditText exists are only stored; after that, each setter posts its change to the UI
 * thread.
 */
package app.engine.core;

import android.text.InputFilter;
import android.util.TypedValue;

/**
 * A native text field. The subclass builds container and editText in buildView (on the UI thread,
 * so possibly later); until then setText and setFont only store into pendingText and font.
 */
public abstract class TextInputComponent extends NativeViewComponent {
    public TextInputComponent() {
        // This runs inside this class's constructor, before the subclass's own field initializers,
        // so buildView sees those fields at their default values.
        buildView(false);
    }
    protected android.widget.RelativeLayout container;
    protected android.widget.EditText editText;
    protected String pendingText;
    protected Font font;
    // Input length limit, 0 for none; applied when the EditText arrives if it is set earlier.
    private int maxLength;

    protected abstract void buildView(boolean isPassword);

    // buildView hands over the EditText; the container holding it is what goes on screen.
    @Override
    protected void setView(android.view.View v) {
        // One line, as a name or memo field: long text scrolls instead of wrapping out of sight.
        if (editText != null) {
            editText.setSingleLine(true);
        }
        if (maxLength > 0 && editText != null) {
            editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
        // When the EditText sits in a container, the container is what gets positioned and sized;
        // any other view is placed as given.
        super.setView(v == editText && container != null ? container : v);
    }

    public String getText() {
        if (editText == null) {
            return pendingText != null ? pendingText : "";
        }
        return editText.getText().toString();
    }
    public void setText(String text) {
        if (editText == null) {
            pendingText = text;
            return;
        }
        ServiceLocator.getApplet().getActivity().runOnUiThread(() -> editText.setText(text));
    }
    public void setMaxLength(int n) {
        maxLength = n;
        if (editText != null) {
            // The new single-filter array replaces every filter the field had.
            ServiceLocator.getApplet().getActivity().runOnUiThread(() ->
                    editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(n) }));
        }
    }
    public void setFont(Font f) {
        font = f;
        if (editText == null || f == null) {
            return;
        }
        // The size is in logical px, scaled like the view itself.
        final float px = (float) (f.getSize() * ServiceLocator.getApplet().getViewScale());
        ServiceLocator.getApplet().getActivity().runOnUiThread(() -> {
            editText.setTypeface(f.getTypeface());
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        });
    }
}
