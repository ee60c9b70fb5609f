package org.bitbucket.SOLVOZA.Chatty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the plug-in, loaded through its plugin.yml, by console lines of the stand-in server in
 * stubs/. Surefire runs it in target/server, where the plug-in writes plugins/Chatty/.
 */
public class ChattyTest {

	/**
	 * This path is relative to the working directory, as is the config path the plug-in builds.
	 * That is why both point at the same folder.
	 */
	private static final File FOLDER = new File("plugins", "Chatty");
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private Server server;

	@Before
	public void clean() {
		// Clearing the folder before every test drops the player files and any config a test
		// wrote, so no mute, spy or setting carries over into the next test.
		delete(FOLDER);
	}

	/**
	 * Children are deleted first because a folder must be empty before it can be deleted.
	 * listFiles gives null for a plain or missing file, which ends the recursion.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	private void start(String... settings) throws Exception {
		// Writing the file first makes saveDefaultConfig find it already there, so these lines
		// replace the jar's defaults.
		if (settings.length > 0) {
			FOLDER.mkdirs();
			Files.write(new File(FOLDER, "config.yml").toPath(), Arrays.asList(settings));
		}
		// Autoflush pushes each println into the buffer at once. Each new Server also becomes the
		// one that Bukkit.getOnlinePlayers reads.
		server = new Server(new PrintStream(buffer, true, "UTF-8"));
		// The test class path holds the built plugin.yml and Core, so the plug-in loads as it
		// would from a jar.
		server.loadPlugin(getClass().getClassLoader());
	}

	/** Types the lines at the console and returns what was printed meanwhile. */
	private List<String> type(String... lines) throws IOException {
		// Only output caused by these lines is returned; earlier output is dropped.
		buffer.reset();
		for (String line : lines) {
			server.console(line);
		}
		// Output with nothing printed still yields one element, because "".split("\n") gives [""].
		// The global-silence test relies on this.
		return Arrays.asList(buffer.toString("UTF-8").split("\n"));
	}

	private static File playerFile(String name) {
		// Callers pass upper-case names such as BOB, which is how the plug-in names the file it
		// writes for Bob.
		return new File(FOLDER, "players" + File.separator + name + ".yml");
	}

	/**
	 * A fresh configuration replaces the whole file the plug-in saved, so only the muted section
	 * survives. A past time makes the next check treat the mute as over.
	 */
	private static void muteUntil(String name, long time) throws IOException {
		YamlConfiguration config = new YamlConfiguration();
		config.set("muted.muted", true);
		config.set("muted.time", time);
		config.save(playerFile(name));
	}

	@Test
	public void startEnablesEachCommandAndWritesTheConfig() throws Exception {
		start();
		List<String> out = type("/clearchat", "/commandspy", "/socialspy", "/mute", "/silence");
		// The console is not a player, so each of the five commands refuses it once.
		assertEquals(5, Collections.frequency(out, "[console] [Chatty] You must be a player to use Chatty!"));
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(FOLDER, "config.yml"));
		// These values come from the jar's default config.yml, copied by saveDefaultConfig.
		for (String key : new String[] { "blockMessages", "blockDeathMessages", "blockJoinMessages", "blockQuitMessages", "disableSpyOnQuit", "unmuteChatOnChat" }) {
			assertTrue(key, config.getBoolean(key));
		}
		assertFalse(config.getBoolean("allowMsgsOnMute"));
		assertEquals(3, config.getInt("charReq"));
	}

	@Test
	public void clearChat() throws Exception {
		start();
		List<String> out = type("join Alice chatty.clear-chat", "join Bob", "Alice: /clearchat");
		// Each blank line reaches every online player and prints as "[Bob] " with a trailing
		// space, so there are 100 per player.
		assertEquals(100, Collections.frequency(out, "[Bob] "));
		assertEquals(100, Collections.frequency(out, "[Alice] "));
		// The confirmation goes only to the sender and comes after all the blank lines.
		assertEquals("[Alice] [Chatty] Chat Cleared!", out.get(out.size() - 1));
		assertTrue(type("Bob: /clearchat").contains("[Bob] [Chatty] You do not have permission to clear the chat!"));
	}

	@Test
	public void commandSpySeesEveryCommandAndEndsSocialSpy() throws Exception {
		start();
		// SocialSpy is enabled first and CommandSpy second. The asserts below show Alice gets only
		// CommandSpy copies afterwards, even of /msg.
		type("join Alice chatty.commandspy chatty.socialspy", "join Bob", "Alice: /socialspy", "Alice: /commandspy");
		List<String> out = type("Bob: /msg Carl hi", "Bob: /spawn");
		assertTrue(out.contains("[Alice] [Chatty--CommandSpy] Bob: /spawn"));
		assertTrue(out.contains("[Alice] [Chatty--CommandSpy] Bob: /msg Carl hi"));
		assertFalse(out.contains("[Alice] [Chatty--SocialSpy] Bob: /msg Carl hi"));
		assertTrue(type("Alice: /commandspy").contains("[Alice] [Chatty] CommandSpy disabled!"));
		// Once CommandSpy is turned off, Alice gets no copy of Bob's commands.
		assertFalse(type("Bob: /spawn").contains("[Alice] [Chatty--CommandSpy] Bob: /spawn"));
	}

	@Test
	public void socialSpySeesPrivateMessagesOnly() throws Exception {
		start();
		// The stub player matches permissions by exact string, so chatty.* passes only where the
		// plug-in checks that node itself. Here the order is reversed, so only SocialSpy is left
		// on.
		type("join Alice chatty.*", "join Bob", "Alice: /commandspy", "Alice: /socialspy");
		assertTrue(type("Bob: /tell Carl hi").contains("[Alice] [Chatty--SocialSpy] Bob: /tell Carl hi"));
		// Only the server's own log line appears, because SocialSpy copies private messages and
		// not other commands.
		assertEquals(Arrays.asList("Bob issued server command: /spawn"), type("Bob: /spawn"));
	}

	@Test
	public void muteTogglesWithNoEnd() throws Exception {
		start();
		type("join Alice chatty.mute", "join Bob");
		assertTrue(type("Alice: /mute Bob").contains("[Bob] [Chatty] You are now muted!"));
		// A mute with no time stores -1 as its end.
		assertEquals(-1, YamlConfiguration.loadConfiguration(playerFile("BOB")).getLong("muted.time"));
		// A muted player's chat reaches no one, and only he sees the notice.
		assertEquals(Arrays.asList("[Bob] [Chatty] You are currently muted!"), type("Bob: hello"));
		List<String> out = type("Bob: /msg Alice hi");
		assertTrue(out.contains("[Bob] [Chatty] You are currently muted!"));
		// With the default settings, a muted player's private-message command is cancelled, so the
		// server never logs or runs it.
		assertFalse(out.contains("Bob issued server command: /msg Alice hi"));
		// A second /mute with no time lifts the mute.
		assertTrue(type("Alice: /mute Bob").contains("[Alice] [Chatty] Bob is now unmuted!"));
		assertTrue(type("Bob: hello").contains("[Alice] <Bob> hello"));
	}

	@Test
	public void muteRefusals() throws Exception {
		start();
		type("join Alice chatty.mute", "join Bob chatty.mute.bypass");
		// Bob holds chatty.mute.bypass, so even a timed mute is refused.
		assertTrue(type("Alice: /mute Bob 5").contains("[Alice] [Chatty] You cannot mute that player!"));
		assertTrue(type("Alice: /mute Nobody").contains("[Alice] [Chatty] Nobody is not a valid player!"));
		assertTrue(type("Alice: /mute").contains("[Alice] [Chatty] /mute <player> <hours> <minutes> <seconds>"));
		// Four numbers, like no arguments at all, get the usage line.
		assertTrue(type("Alice: /mute Bob 1 2 3 4").contains("[Alice] [Chatty] /mute <player> <hours> <minutes> <seconds>"));
		assertTrue(type("Bob: /mute Alice").contains("[Bob] [Chatty] You do not have permission to mute players!"));
		assertTrue(type("Bob: hello").contains("[Alice] <Bob> hello"));
	}

	@Test
	public void timedMuteStoresItsEndAndEnds() throws Exception {
		start();
		type("join Alice chatty.mute", "join Bob");
		long before = System.currentTimeMillis();
		// For 1 2 3 the plug-in reads hours, minutes and seconds: 3600000 + 120000 + 3000 =
		// 3723000 ms, shown as 01:02:03.
		assertTrue(type("Alice: /mute Bob 1 2 3").contains("[Alice] [Chatty] Bob is now muted for 01:02:03!"));
		long end = YamlConfiguration.loadConfiguration(playerFile("BOB")).getLong("muted.time");
		// The stored end is an absolute time in milliseconds, so it must lie between the clock
		// readings taken before and after the command plus 3723000.
		assertTrue(end >= before + 3723000 && end <= System.currentTimeMillis() + 3723000);
		// While a timed mute runs, a new /mute with a time is refused instead of toggling the
		// mute.
		assertTrue(type("Alice: /mute Bob 30").contains("[Alice] [Chatty] Bob is already muted!"));
		assertTrue(type("Bob: hello").contains("[Bob] [Chatty] You are currently muted!"));
		// Setting the end one second before the test began makes Bob's next chat lift the mute and
		// then go through.
		muteUntil("BOB", before - 1000);
		List<String> out = type("Bob: hello");
		assertTrue(out.contains("[Bob] [Chatty] You are now unmuted!"));
		assertTrue(out.contains("[Alice] <Bob> hello"));
		assertFalse(YamlConfiguration.loadConfiguration(playerFile("BOB")).getBoolean("muted.muted"));
		assertTrue(type("Alice: /mute Bob x").contains("[Alice] [Chatty] The mute time must be a number!"));
	}

	@Test
	public void expiredMuteEndsOnPrivateMessageJoinAndMute() throws Exception {
		start();
		type("join Alice chatty.mute", "join Bob");
		// Expiry is also checked when a private-message command is typed. After the mute is
		// lifted, the command is let through and logged.
		muteUntil("BOB", System.currentTimeMillis() - 1000);
		List<String> out = type("Bob: /msg Alice hi");
		assertTrue(out.contains("[Bob] [Chatty] You are now unmuted!"));
		assertTrue(out.contains("Bob issued server command: /msg Alice hi"));
		muteUntil("BOB", System.currentTimeMillis() - 1000);
		type("quit Bob");
		// A join also checks the stored end and lifts an expired mute.
		assertTrue(type("join Bob").contains("[Bob] [Chatty] You are now unmuted!"));
		muteUntil("BOB", System.currentTimeMillis() - 1000);
		// An expired mute counts as no mute, so this starts a new one. A single number is taken as
		// seconds.
		assertTrue(type("Alice: /mute Bob 10").contains("[Alice] [Chatty] Bob is now muted for 10 seconds!"));
	}

	@Test
	public void silenceKeepsChatAwayUnlessNamed() throws Exception {
		start();
		type("join Alice chatty.silence", "join Bob", "join Carl chatty.silence.bypass", "Alice: /silence");
		assertFalse(type("Bob: hello").contains("[Alice] <Bob> hello"));
		// ALI names Alice without regard to case. Under the default charReq of 3, these three
		// letters are enough to bring the notice to Bob and keep the line from Alice.
		List<String> out = type("Bob: hi ALI");
		assertTrue(out.contains("[Bob] [Chatty] Alice's chat is currently silenced!"));
		assertFalse(out.contains("[Alice] <Bob> hi ALI"));
		out = type("Bob: /msg ali hi");
		assertTrue(out.contains("[Bob] [Chatty] Alice's chat is currently silenced!"));
		assertFalse(out.contains("Bob issued server command: /msg ali hi"));
		// The asserts expect /r, unlike /msg, to pass even though it names the silenced player.
		assertTrue(type("Bob: /r ali ok").contains("Bob issued server command: /r ali ok"));
		out = type("Carl: hey ali");
		// A player holding chatty.silence.bypass who names Alice lifts her silence, so she gets
		// both the notice and the line.
		assertTrue(out.contains("[Alice] [Chatty] Your chat has now been un-silenced! Carl is trying to contact you!"));
		assertTrue(out.contains("[Alice] <Carl> hey ali"));
		assertTrue(type("Bob: hello").contains("[Alice] <Bob> hello"));
	}

	@Test
	public void silenceBlocksJoinQuitAndDeathMessages() throws Exception {
		start();
		type("join Alice chatty.silence", "join Bob", "Alice: /silence");
		// Alice is left out of join, death and quit broadcasts while she is silenced, and the
		// other players still get them.
		assertEquals(Arrays.asList("[Bob] Carl joined the game", "[Carl] Carl joined the game"), type("join Carl"));
		assertEquals(Arrays.asList("[Bob] Carl died", "[Carl] Carl died"), type("die Carl"));
		assertEquals(Arrays.asList("[Bob] Carl left the game", "[Carl] Carl left the game"), type("quit Carl"));
		List<String> out = type("Alice: back");
		// Under the default unmuteChatOnChat, Alice's own chat lifts her silence.
		assertTrue(out.contains("[Alice] [Chatty] Your chat has now been un-silenced!"));
		assertTrue(type("die Bob").contains("[Alice] Bob died"));
	}

	@Test
	public void globalSilence() throws Exception {
		start();
		type("join Alice chatty.silence.global", "join Bob chatty.silence", "join Carl chatty.silence.global.bypass");
		assertTrue(type("Bob: /silence global").contains("[Bob] [Chatty] You do not have permission to silence chat globally!"));
		assertTrue(type("Alice: /silence global").contains("[Alice] [Chatty] Global chat has now been muted!"));
		// Under global silence Bob's chat reaches no one and prints nothing at all.
		assertEquals(Collections.singletonList(""), type("Bob: hello"));
		// Carl holds the global bypass, so his chat is still delivered.
		assertTrue(type("Carl: hello").contains("[Bob] <Carl> hello"));
		assertTrue(type("Alice: /silence *").contains("[Alice] [Chatty] Global chat has now been unmuted!"));
		assertTrue(type("Bob: hello").contains("[Carl] <Bob> hello"));
	}

	@Test
	public void firstJoinWritesThePlayerFile() throws Exception {
		start();
		type("join Alice");
		YamlConfiguration config = YamlConfiguration.loadConfiguration(playerFile("ALICE"));
		assertFalse(config.getBoolean("muted.muted"));
		// The raw line is checked because getLong also gives 0 for a missing key, and only the
		// file text shows that time was written.
		assertTrue(Files.readAllLines(playerFile("ALICE").toPath()).contains("  time: 0"));
	}

	@Test
	public void quitEndsSpying() throws Exception {
		start();
		// Under the default disableSpyOnQuit, quitting drops Alice from CommandSpy, and rejoining
		// does not turn it back on.
		type("join Alice chatty.commandspy", "join Bob", "Alice: /commandspy", "quit Alice", "join Alice");
		assertEquals(Arrays.asList("Bob issued server command: /spawn"), type("Bob: /spawn"));
	}

	@Test
	public void settingsChangeTheRules() throws Exception {
		start("blockMessages: false", "allowMsgsOnMute: true", "unmuteChatOnChat: false", "charReq: 5");
		type("join Alice chatty.*", "join Bob", "join Carl chatty.silence", "Alice: /mute Bob", "Carl: /silence");
		// With these settings, muted Bob's /msg is no longer cancelled.
		assertTrue(type("Bob: /msg Carl hi").contains("Bob issued server command: /msg Carl hi"));
		// The test expects the three letters car not to reach Carl under charReq 5 while his
		// silence stands, and his full name at the last line to reach him.
		assertFalse(type("Alice: hi car").contains("[Carl] <Alice> hi car"));
		List<String> out = type("Carl: hello");
		// With unmuteChatOnChat false, Carl's own chat leaves his silence in place.
		assertFalse(out.contains("[Carl] [Chatty] Your chat has now been un-silenced!"));
		assertTrue(type("Alice: hi carl").contains("[Carl] <Alice> hi carl"));
	}
}
