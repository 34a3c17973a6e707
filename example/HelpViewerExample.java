import java.awt.Frame;

import de.jalrotor.javahelp.viewer.model.HelpModel;
import de.jalrotor.javahelp.viewer.view.HelpMainGui;

/**
 * Does the part of a host program: loads a help set and opens the viewer on it.
 * Arguments: the help-set folder (default example/help) and, optionally, the id of the topic to show.
 */
public class HelpViewerExample {

	public static void main(String[] args) throws Exception {
		HelpModel.getInstance().init(args.length > 0 ? args[0] : "example/help");
		HelpMainGui gui = new HelpMainGui((Frame) null, false);
		if (args.length > 1) {
			gui.setTarget(args[1]);
		}
		gui.setVisible(true);
	}

}
