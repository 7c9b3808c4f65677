import static org.junit.Assert.*;

import org.junit.Test;

public class SoundOffTest {
	@Test
	public void soundPromptNoLeavesMusicOff() throws Exception {
		Host.toMenu(-7);
		assertNull(GameUtil.player);
		assertFalse(Host.canvas.skipIntro);
	}
}
