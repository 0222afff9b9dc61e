package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.Clock;
import app.engine.core.Color;
import app.engine.core.Font;
import app.engine.core.Graphics;
import app.engine.core.Image;
import app.engine.core.MathUtil;
import app.engine.core.Component;
import app.engine.ButtonLayout;
import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;

import jp.ne.valrevex.android.game.voltage_rpg.VoltageRpgApplet;
import app.engine.NextButton;
import app.engine.Button;
import jp.ne.valrevex.util.andr_applet.game.event.GameEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScriptWindow extends GameEvent {
	
	private static Color textColor = Color.DEFAULT;
	private static Font font = new Font(18);
	private static boolean defaultLeftMargin = false;
	private VoltageRpgApplet game;
	private JSONArray commands;
	private Image backgroundImage;
	private NextButton nextArrow;
	private int windowWidth;
	private int windowHeight;
	private int windowX;
	private int windowY;
	private int textX;
	private int textY;
	private int lineHeight;
	private int currentHeight;
	private int currentWidth;
	private UnlockCheck flagProvider;
	private boolean messageShown;
	private int waitCount;
	private int defaultWaitCount;
	private boolean showAtOnce; // 一度にすべてのメッセージを表示させるかどうか
	private boolean leftMarginAfterNewline; // newlineで改行した場合に、左端に戻すかどうか
	private MessageLayout message;
	private SelectableList<Component> optionList; // 選択肢を配置するリスト
	private boolean choiceMade; // 選択肢の選択、または次へ進む操作がされたかどうか
	private CitizenSprite listener;
	private int sleepSeconds; // スリープ秒数
	private int commandIndex; // 次に読むコマンドのインデックス
	private long sleepStartTime;

	public ScriptWindow(JSONArray commands, UnlockCheck flagProvider) {
		this.commands = commands;
		this.flagProvider = flagProvider;
		initialize();
	}

	/**
	 * Scales uniformly by the width ratio only, around the window centre, so the open and close
	 * animations grow and shrink the frame from its middle.
	 */
	private final void drawWindow(Graphics g, int topX, int topY) {
		g.save();
		g.translate(topX + windowWidth / 2, topY + windowHeight / 2);
		double scaleX = (double)currentWidth / windowWidth;
		if (scaleX != 1.0) {
			g.scale(scaleX, scaleX);
		}
		g.drawImageCentered(backgroundImage, 0, 0);
		g.restore();
	}
	
	/**
	 * スクリプトからコマンドを実行する
	 */
	private final void executeCommands() {
		// Running past the last command closes the window, so a script needs no explicit "finish".
		if (commands.length() <= commandIndex) {
			dispose();
			return;
		}
		boolean changed = false;
		try {
			// The index moves on before the command runs, so "if" and "not_if" scan onward from
			// the following entry.
			JSONObject command = commands.getJSONObject(commandIndex++);
			String name = command.getString("command");
			if (name.equals("set_wait_count")) {
				setWaitCount(command.getInt("n"));
				changed = true;
			} else if (name.equals("show_at_once")) {
				showAtOnce = command.getBoolean("f");
				changed = true;
			} else if (name.equals("open_window")) {
				setPhase(1);
			} else if (name.equals("set_window")) {
				currentWidth = windowWidth;
				currentHeight = windowHeight;
			} else if (name.equals("close_window")) {
				setPhase(2);
			} else if (name.equals("remove_window")) {
				currentWidth = 0;
				currentHeight = 0;
			} else if (name.equals ("message")) {
				String key = command.getString("key");
				Strings strings = ServiceLocator.getStrings();
				message = new MessageLayout(strings.get(key), textX, textY, currentWidth, lineHeight, textColor, font, leftMarginAfterNewline);
				// A missing "is_talk" counts as true.
				if (command.isNull("is_talk") || command.getBoolean("is_talk") == true) {
					message.setWaitIndicator(listener);
				}
				if (!command.isNull("option_num")) {
					// 選択肢あり
					int num = command.getInt("option_num");
					for (int i = 0; i < num; i++) {
						// Buttons start off-screen until relayout() arranges them.
						Button option = new Button(""+(i+1), -100, -100);
						option.setWidth(80);
						if (!command.isNull("option" + (i + 1) + "_flag")) {
							// Stored as "flag,value" and split back apart in onTouch when the
							// option is tapped.
							option.setTag(command.getInt("option" + (i + 1) + "_flag") + "," + command.getBoolean("option" + (i + 1) + "_value"));
						}
						addComponent(option);
						optionList.add(option);
					}
					relayout();
				}
				messageShown = true;
			} else if (name.equals("wait")) {
				setPhase(3);
			} else if (name.equals("shake_screen")) {
				String type = command.getString("type");
				if (type.equals("v")) {
					game.startScreenShake(true, 4);
				} else if (type.equals("vd")) {
					game.startScreenShake(true, 1);
				} else if (type.equals("h")) {
					game.startScreenShake(true, 3);
				} else if (type.equals("hd")) {
					game.startScreenShake(true, 0);
				} else if (type.equals("stop")) {
					game.setScreenShake(false);
				}
			} else if (name.equals("sleep")) {
				sleepSeconds = command.getInt("n");
				sleepStartTime = Clock.now();
				setPhase(4);
			} else if (name.equals("if")) {
				int n = command.getInt("n");
				// With no flagProvider the block always runs. Skipping stops at the first "endif",
				// so blocks cannot nest. The endif itself is read next and does nothing.
				if (flagProvider != null && flagProvider.isUnlocked(n) == false) {
					// The scan steps on before each look, so it starts one back to look first at
					// the entry right after the "if".
					commandIndex--;
					while (true) {
						commandIndex++;
						if (commands.length() <= commandIndex) {
							break;	
						}
						JSONObject c = commands.getJSONObject(commandIndex);
						if (c.getString("command").equals("endif")) {
							break;
						}
					}
				}
			} else if (name.equals("not_if")) {
				int n = command.getInt("n");
				if (flagProvider != null && flagProvider.isUnlocked(n) == true) {
					commandIndex--;
					while (true) {
						commandIndex++;
						if (commands.length() <= commandIndex) {
							break;	
						}
						JSONObject c = commands.getJSONObject(commandIndex);
						if (c.getString("command").equals("endif")) {
							break;
						}
					}
				}
			} else if (name.equals("window_position")) {
				if (command.has("position")) {
					String p = command.getString("position");
					if (p.equals("top")) {
						windowX = 0;
						windowY = 0;
					} else if (p.equals("bottom")) {
						windowX = 0;
						// Uses the current animated height, so before the window is opened this
						// places it at the very bottom edge.
						windowY = game.getBaseDrawHeight() - currentHeight;
					}
				} else {
					if (command.has("x")) {
						windowX = command.getInt("x");
					}
					if (command.has("y")) {
						windowY = command.getInt("y");
					}
				}
				relayout();
				changed = true;
			} else if (name.equals ("window_size")) {
				Object width = command.get("width");
				if (width instanceof String) {
					String s = (String)width;
					if (s.equals("full")) {
						windowWidth = game.getBaseDrawWidth();
					}
				} else if (width instanceof Integer) {
					// Only a numeric JSON value sets the size. Any string other than "full" leaves
					// it unchanged.
					windowWidth = Integer.parseInt(width.toString());
				}
				Object height = command.get("height");
				if (height instanceof String) {
					String s = (String)height;
					if (s.equals("full")) {
						windowHeight = game.getBaseDrawHeight();
					}
				} else if (height instanceof Integer) {
					windowHeight = Integer.parseInt(height.toString());
				}
				relayout();
				changed = true;
			} else if (name.equals("play_bgm")) {
				ServiceLocator.getBgmPlayer().playLooping(command.getString("name"), true);
			} else if (name.equals("replay_bgm")) {
				ServiceLocator.getBgmPlayer().resume();
			} else if (name.equals("stop_bgm")) {
				ServiceLocator.getBgmPlayer().pause();
			} else if (name.equals("left_margin_after_newline")) {
				leftMarginAfterNewline = command.getBoolean("f");
			} else if (name.equals("finish")) {
				dispose();
			}
			// Settings-only commands take no frame, so the next command runs at once in the same
			// update.
			if (changed == true) {
				executeCommands();		
			}
		} catch (Exception e) {
		}
	}
	
	/** 
	 * 改行について、初期状態で左マージンを使用するかどうか指定する
	 */
	public static void setDefaultLeftMargin(boolean b) {
		defaultLeftMargin = b;
	}
	
	/**
	 * 待ち回数を設定する
	 * @param n （0だとすべて同時に表示）
	 */
	private final void setWaitCount(int n) {
		defaultWaitCount = n;
		waitCount = n;
		showAtOnce = (n == 0);
	}
	
	public boolean hasOptions() {
		return optionList.size() != 0;
	}
	
	public boolean isMessageShown() {
		return messageShown;
	}
	
	public void setListener(CitizenSprite citizen) {
		this.listener = citizen;
	}
	
	@Override
	public boolean onTouch(double x, double y, int id) {
		if (optionList.size() != 0) {
			// Options are checked from last to first. Any tapped option removes every option.
			for (int i = optionList.size() - 1; i >= 0; i--) {
				Component option = optionList.get(i);
				if (option.contains(x, y)) {
					String args = option.getTag();
					if (args != null) {
						String[] param = args.split(",");
						int flag = Integer.parseInt(param[0]);
						boolean isOn = Boolean.parseBoolean(param[1]);
						game.setFlag(flag, isOn);
					}
					choiceMade = true;
					for (int k = optionList.size() - 1; k >= 0; k--) {
						removeChild(optionList.get(k));
					}
					optionList.clear();
					return true;
				}
			}
			return false;
		}
		if (nextArrow.isVisible()) {
			choiceMade = true;
			return true;
		}
		if (message != null) {
			// A tap while text is still appearing reveals the rest at once. The wait count is then
			// restored, which also resets showAtOnce.
			int n = defaultWaitCount;
			setWaitCount(0);
			step();
			setWaitCount(n);
		}
		return false;
	}

	@Override
	protected void init() {
		game = (VoltageRpgApplet)ServiceLocator.getApplet();
		setWaitCount(1);
		nextArrow = new NextButton();
		nextArrow.setVisible(false);
		leftMarginAfterNewline = defaultLeftMargin;
		addComponent(nextArrow);
		backgroundImage = new Image("ele1_large.png");
		windowWidth = 800;
		windowHeight = backgroundImage.getHeight();
		windowX = width / 2 - windowWidth / 2;
		windowY = game.getBaseDrawHeight() - windowHeight;
		textX = 50;
		textY = 40;
		lineHeight = 90;
		optionList = new SelectableList<Component>();
		relayout();
	}

	@Override
	protected void paint(Graphics g) {
		drawWindow(g, windowX, windowY);
		if (message != null) {
			g.save();
			g.translate(windowX, windowY);
			message.draw(g);
			g.restore();
		}
	}

	@Override
	protected void update() {
		if (isFinished()) {
			return;
		}
		
		if (phase == 3) {
			if (choiceMade == false) {
				return;
			}
			choiceMade = false;
			message = null;
			setPhase(0);
		}

		if (phase == 4) {
			// sleepSeconds is in seconds and the clock is in milliseconds. Equality still waits
			// one more frame.
			if (sleepSeconds * 1000 >= Clock.now() - sleepStartTime) {
				return;
			}
			sleepSeconds = 0;
			setPhase(0);
		}

		if (phase == 1) { // 展開アニメーション時
			if (currentWidth < windowWidth) {
				// The window grows by an eighth per frame, at least 1. For example, 800 wide gives
				// 100 per frame, about 8 frames.
				int inc = MathUtil.round(windowWidth / 8);
				if (inc == 0) {
					inc = 1;
				}
				currentWidth += inc;
				// Height grows only while width is still growing. Both snap to full size when
				// width reaches it.
				if (currentHeight >= windowHeight) {
					return;
				}
				inc = MathUtil.round(windowHeight / 8);
				if (inc == 0) {
					inc = 1;
				}
				currentHeight += inc;
				return;
			}
			currentWidth = windowWidth;
			currentHeight = windowHeight;
			setPhase(0);
			return;
		}
		if (phase == 2) { // 縮小アニメーション時
			if (currentWidth > 0) {
				int inc = MathUtil.round(windowWidth / 8);
				if (inc == 0) {
					inc = 1;
				}
				currentWidth -= inc;
				if (currentHeight <= 0) {
					return;
				}
				inc = MathUtil.round(windowHeight / 8);
				if (inc == 0) {
					inc = 1;
				}
				currentHeight -= inc;
				return;
			}
			currentWidth = 0;
			currentHeight = 0;
			setPhase(0);
			return;
		}
		if (phase != 0) {
			return;
		}
		
		// Text advances one step every defaultWaitCount frames. For example, 3 means every third
		// frame.
		if (showAtOnce == false && waitCount > 0) {
			waitCount--;
			if (waitCount != 0) {
				return;
			}
			waitCount = defaultWaitCount;
		}
		
		if (messageShown == true) {
			// Pending options force the whole message to show at once.
			boolean hasResult = message.revealNext(showAtOnce || defaultWaitCount == 0 || optionList.size() != 0);
			if (hasResult == false) {
				messageShown = false;
			}
			return;
		}
		executeCommands();
	}
	
	@Override
	protected void onPhaseChanged(int newPhase) {
		// The arrow shows only when newPhase is 3 and no options are waiting.
		nextArrow.setVisible((newPhase == 3) && (optionList.size() == 0));
	}

	@Override
	protected void layout() {
		nextArrow.setPosition(windowX + windowWidth - 70, windowY + windowHeight - 26);
		if (optionList.size() != 0) {
			ButtonLayout.layoutRow(width / 2, height - optionList.get(0).getHeight() / 2 - 20, 50, optionList);
		}
	}
	
}
