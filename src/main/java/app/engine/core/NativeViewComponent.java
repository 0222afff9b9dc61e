/*
 * Keeps one Android View in step with this component's attachment, visibility, position and size.
 * Each setter stores its value, through the superclass for geometry, and then calls sync. sync
 * posts one UI-thread task that reads the fields as they are when it runs, then adds, moves, hides
 * or removes the view in the applet's layout. Nothing happens until setView supplies a view, and
 * the state set before then is applied by the sync that setView makes.
 */
package app.engine.core;

import android.view.View;
import android.widget.RelativeLayout;

import jp.ne.valrevex.util.andr_applet.game.GameApplet;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

/**
 * A component shown by an android View in the applet's RelativeLayout. The view is added when the
 * component is attached to an event, removed when it is detached, hidden while the event is
 * inactive or the component invisible, and placed from x/y/width/height in logical units. All view
 * work runs on the UI thread; it reads the current state when it runs, so late calls coalesce.
 */
public class NativeViewComponent extends Component {
    private View view;
    /**
     * While true sync adds or places the view; while false it takes the view out of the layout.
     */
    private boolean attached;
    /**
     * Starts true, so a component with no owner shows as soon as it is visible.
     */
    private boolean ownerActive = true;

    public NativeViewComponent() {
    }
    protected void setView(android.view.View v) {
        view = v;
        sync();
    }

    @Override
    public void attach(GameEvent owner) {
        attached = true;
        // An event that is added to while inactive keeps the view hidden until setActive(true).
        ownerActive = owner == null || owner.isReady();
        sync();
    }
    @Override
    public void detach() {
        attached = false;
        sync();
    }
    @Override
    public void setOwnerActive(boolean active) {
        ownerActive = active;
        sync();
    }
    @Override
    public void setVisible(boolean v) {
        super.setVisible(v);
        sync();
    }
    @Override
    public void setPosition(int x, int y) {
        super.setPosition(x, y);
        sync();
    }
    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        sync();
    }
    @Override
    public void setWidth(int w) {
        super.setWidth(w);
        sync();
    }
    @Override
    public void setHeight(int h) {
        super.setHeight(h);
        sync();
    }

    // Brings the view in line with the component on the UI thread.
    private void sync() {
        final View v = view;
        if (v == null) {
            return;
        }
        final GameApplet applet = ServiceLocator.getApplet();
        applet.getActivity().runOnUiThread(() -> {
            RelativeLayout layout = applet.getLayout();
            if (!attached) {
                if (v.getParent() == layout) {
                    layout.removeView(v);
                }
                return;
            }
            // view px = logical * drawScale + drawOffset; the offset is read back through the
            // public inverse screenToMapX/Y (without a camera it is (s - offset) / scale).
            double scale = applet.getViewScale();
            // Example: scale 2 and drawOffsetX 40 give screenToMapX(0) = (0 - 40) / 2 = -20, so
            // offX = 40, and logical x 100 becomes leftMargin 100 * 2 + 40 = 240.
            double offX = scale > 0 ? -applet.screenToMapX(0, null) * scale : 0;
            double offY = scale > 0 ? -applet.screenToMapY(0, null) * scale : 0;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int) Math.round(width * scale), (int) Math.round(height * scale));
            lp.leftMargin = (int) Math.round(x * scale + offX);
            lp.topMargin = (int) Math.round(y * scale + offY);
            // A view with no parent is added; one that already has a parent only gets fresh
            // params, so repeated syncs never add it twice.
            if (v.getParent() == null) {
                layout.addView(v, lp);
            } else {
                v.setLayoutParams(lp);
            }
            // The view is shown only while the component is visible and its owner event is active
            // at the same time.
            v.setVisibility(visible && ownerActive ? View.VISIBLE : View.GONE);
        });
    }
}
