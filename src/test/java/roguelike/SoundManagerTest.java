/*
 * Swaps the move and hit clips in the shared SoundManager's private map for proxies that record
 * each Clip call. It then checks that a step plays the move clip once, and that a tackle followed
 * by the Treefolk's hit plays the hit clip twice. Each time the clip is stopped, rewound to 0 and
 * started.
 */
package roguelike;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.Clip;

import org.junit.jupiter.api.Test;

public class SoundManagerTest {

	@Test
	@SuppressWarnings("unchecked")
	public void stepsAndHitsPlayTheirClipFromTheStart() throws Exception {
		GameModel model = GameModelTest.newLevel();
		List<String> played = new ArrayList<String>();
		Map<String, Clip> sounds = (Map<String, Clip>) MarshAdventureTest.field(SoundManager.getSharedManager(), "sounds");
		for (String name : new String[] { "move.wav", "hit.wav" }) {
			sounds.put(name, (Clip) Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class<?>[] { Clip.class }, (proxy, method, args) -> {
				// args is null for no-argument calls such as stop, so the entries read as
				// "move.wav stop" or "move.wav setFramePosition0".
				played.add(name + " " + method.getName() + (args == null ? "" : args[0]));
				return null;
			}));
		}
		model.getHero().teleportTo(new int[] { 0, 2 });

		model.moveHero(Global.dirUp);
		GameModelTest.run(model, 1);
		assertEquals(Arrays.asList("move.wav stop", "move.wav setFramePosition0", "move.wav start"), played);
		played.clear();
		GameModelTest.place(model, Enemy.EnemyType.Treefolk, 0, 0);
		model.moveHero(Global.dirUp); // the tackle, then the Treefolk's hit on the hero
		GameModelTest.run(model, 1);
		List<String> hit = Arrays.asList("hit.wav stop", "hit.wav setFramePosition0", "hit.wav start");
		assertEquals(hit, played.subList(0, 3));
		assertEquals(hit, played.subList(3, 6));
		assertEquals(6, played.size());
	}
}
