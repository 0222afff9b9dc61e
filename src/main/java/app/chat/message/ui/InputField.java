/*
 * Native Android text box shown inside the engine's text-input component.
 */
package app.chat.message.ui;

import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.engine.core.ServiceLocator;
import app.engine.core.TextInputComponent;

import jp.ne.valrevex.android.game.voltage_rpg.R;

public class InputField extends TextInputComponent {
	/**
	 * Receives the EditText's focus changes once set; while null they are ignored.
	 */
	private View.OnFocusChangeListener focusListener;

	/**
	 * Builds the view on the UI thread: an EditText inside a centering RelativeLayout, with
	 * optional password masking.
	 */
	@Override
	protected void buildView(final boolean pIsPassword) {
		ServiceLocator.getApplet().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				container = new RelativeLayout(ServiceLocator.getApplet().getContext());
				editText = new EditText(ServiceLocator.getApplet().getContext());
				// Text set before the view existed is applied once here and then cleared.
				if (pendingText != null) {
					editText.setText(pendingText);
					pendingText = null;
				}

				editText.setBackgroundResource(R.drawable.frame_style);
				editText.setTextColor(Color.BLACK);
				editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (focusListener != null) {
							focusListener.onFocusChange(v, hasFocus);
						}
					}
				});

				// The font is reapplied now that an EditText exists to receive it.
				if (font != null) {
					setFont(font);
				}
				editText.setPadding(18, 2, 18, 2);

				if (pIsPassword) {
				 	editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

				// The EditText fills the container and is centered both ways.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);

				container.addView(editText, params);
				setView(editText);
			}
		});
	}
}
