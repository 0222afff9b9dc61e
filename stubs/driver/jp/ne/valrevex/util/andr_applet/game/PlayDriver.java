// Start driver: a stand-in for the phone and its player. It starts MainActivity under Robolectric in
// native graphics mode and plays the commands of the file named by -Dplay.file, one a line:
//   pref KEY VALUE (before the first other command), tap X Y, drag X1 Y1 X2 Y2 (logical 800x500
//   coordinates), frames N, type TEXT, pause, resume, shot NAME (target/screens/NAME.png).
// After each command it prints the command, the top scene's class and the sounds and music started
// since the line before. Run it with the Maven profile "play" (see README.md).
package jp.ne.valrevex.util.andr_applet.game;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp-land-mdpi")
public class PlayDriver {

    @Test
    public void play() throws Exception {
        Phone phone = new Phone();
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("play.file")), StandardCharsets.UTF_8);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+");
            if (w[0].equals("pref") && !phone.started()) {
                phone.pref(w[1], line.substring(line.indexOf(w[1]) + w[1].length()).trim());
                System.out.println(line + " | -");
                continue;
            }
            if (!phone.started()) {
                phone.start();
            }
            run(phone, w, line);
            Object top = phone.top();
            String scene = top == null ? "(none)" : top.getClass().getSimpleName();
            if (phone.dialog() != null) {
                scene += " + dialog";
            }
            List<String> sounds = phone.sounds();
            String shown = line.length() > 60 ? line.substring(0, 57) + "..." : line;
            System.out.println(shown + " | " + scene + " | " + (sounds.isEmpty() ? "-" : String.join(" ", sounds)));
        }
        System.out.flush();
    }

    private static void run(Phone phone, String[] w, String line) throws Exception {
        switch (w[0]) {
            case "tap":
                phone.tap(num(w[1]), num(w[2]));
                break;
            case "drag":
                phone.drag(num(w[1]), num(w[2]), num(w[3]), num(w[4]));
                break;
            case "frames":
                phone.frames(Integer.parseInt(w[1]));
                break;
            case "type":
                if (!phone.type(line.substring(line.indexOf(' ') + 1))) {
                    System.out.println("(no focused text field)");
                }
                break;
            case "pause":
                phone.pause();
                break;
            case "resume":
                phone.resume();
                break;
            case "shot":
                phone.shot(w[1]);
                break;
            default:
                System.out.println("(unknown command)");
        }
    }

    private static double num(String s) {
        return Double.parseDouble(s);
    }
}
