/*
 * Wraps a native Spinner in a game Component. The constructor only queues the Spinner's creation
 * on the UI thread, so the inner box gets its view some time after the constructor returns. Every
 * move, resize, visibility and attach call updates this component's own fields through super first
 * and then forwards the same value to the box. Picks reach the listener through the Spinner's
 * selection callback.
 */
package app.engine.core;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import jp.ne.valrevex.util.andr_applet.game.GameApplet;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

/**
 * A drop-down list shown by a native Spinner. The Spinner lives in an inner NativeViewComponent
 * that follows this component's place, size, visibility and attachment. The listener hears only
 * entries the user picks, not the first entry the Spinner reports when it is laid out.
 */
public class Choice extends Component {
    private final NativeViewComponent box = new NativeViewComponent();
    private ChoiceListener listener;
    private int selected;

    public Choice(String[] items) {
        final GameApplet applet = ServiceLocator.getApplet();
        // Android views must be built on the UI thread, so none of this has run when the
        // constructor returns.
        applet.getActivity().runOnUiThread(() -> {
            Context context = applet.getContext();
            Spinner spinner = new Spinner(context, Spinner.MODE_DROPDOWN);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_spinner_item, items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // The closed box shows its entry in 14 logical px, scaled like the view.
                    TextView tv = (TextView) super.getView(position, convertView, parent);
                    // With a view scale of 2 the closed box draws its text at 28 px.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (14 * applet.getViewScale()));
                    return tv;
                }
            };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // selected starts at 0, so the Spinner's initial report of entry 0 matches and
                    // is dropped, and so is a re-pick of the current entry.
                    if (position == selected) {
                        return;
                    }
                    selected = position;
                    if (listener != null) {
                        // This runs on the UI thread, so the listener is called there and not on
                        // the game thread.
                        listener.onSelect(items[position], position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            box.setView(spinner);
        });
    }
    public void setListener(ChoiceListener l) {
        listener = l;
    }

    @Override
    public void attach(GameEvent owner) {
        // Choice forwards only to the box and never draws the list itself; Component.draw adds
        // nothing but the background.
        box.attach(owner);
    }
    @Override
    public void detach() {
        box.detach();
    }
    @Override
    public void setOwnerActive(boolean active) {
        box.setOwnerActive(active);
    }
    @Override
    public void setVisible(boolean v) {
        // Updating both keeps the Component fields used by contains and getCenterX in step with
        // the native view.
        super.setVisible(v);
        box.setVisible(v);
    }
    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        box.setPosition(x, y);
    }
    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        box.setSize(w, h);
    }
    @Override
    public void setWidth(int w) {
        super.setWidth(w);
        box.setWidth(w);
    }
    @Override
    public void setHeight(int h) {
        super.setHeight(h);
        box.setHeight(h);
    }
}
