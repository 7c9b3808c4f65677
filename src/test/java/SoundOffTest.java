/*
 * Answering the sound prompt with -7 makes no player. The volume page still takes -3 and returns
 * to page 0, with the menu left on item 3.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundOffTest {
	@Test
	public void soundPromptNoLeavesMusicOffAndTheVolumePageAnswers() throws Exception {
		Host.toMenu(-7);
		assertNull(GameUtil.player);
		assertFalse(Host.canvas.skipIntro);
		MainMenu menu = Host.canvas.menu;
		Host.press(-2);
		Host.press(-2);
		Host.press(-5);
		assertEquals(4, menu.page);
		Host.press(-3);
		Host.press(-7);
		assertEquals(0, menu.page);
		Host.press(-2);
		assertEquals(4, menu.selectedIndex);
	}
}
