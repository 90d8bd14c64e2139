/*
 * Each test types console lines into a Server built over a temporary folder and judges the plugin
 * only by the text printed and by the saved config.yml. setUp joins Alice at 10 64 -20, the spot
 * her reports record and Bob is teleported to. The helpers share one output buffer: say clears it,
 * runs the lines and drops colour codes, and report pulls a report ID from that text. A restart is
 * a "stop" line followed by start, which builds a new server over the same folder.
 */
package tellaTia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

//Drives the plugin through the stand-in server's console lines: Alice plays, Bob is an operator
public class tellaTia_2Test {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	private void start() throws Exception {
		// Building a Server also enables the plugin; calling this again after a "stop" line makes
		// the new plugin read what the first one saved in the same folder.
		server = new Server(folder.getRoot(), new PrintStream(out, true, "UTF-8"));
	}

	@Before
	public void setUp() throws Exception {
		start();
		// Bob is made an operator before he joins, so his join notices are an operator's.
		say("op Bob", "join Bob", "join Alice 10 64 -20");
	}

	//What the players were sent while the lines were typed, colours left out
	private String say(String... lines) throws Exception {
		// Clearing first means each call returns only what its own lines printed.
		out.reset();
		for (String line : lines)
			server.handle(line);
		// Removes the section sign and the character after it, which is how colours are written
		// into messages.
		return out.toString("UTF-8").replaceAll("\u00a7.", "");
	}

	private String report() throws Exception {
		// Takes the first "ID" plus digits anywhere in the output, including the notice sent to
		// Bob; if none is printed, group() throws IllegalStateException.
		Matcher m = Pattern.compile("ID\\d+").matcher(say("Alice /grief r"));
		m.find();
		return m.group();
	}

	private static void sees(String said, String... messages) {
		// The whole output is the failure message, so a failed check shows everything that was
		// printed.
		for (String message : messages)
			assertTrue(said, said.contains(message));
	}

	@Test
	public void keepsReportsDescriptionsRatingsAndReviewsAcrossRestarts() throws Exception {
		String id = report();
		say("Alice /grief d " + id + " broken wall", "Bob /grief c Carl 2", "Bob /grief tp " + id, "stop");
		start();
		sees(say("op Bob", "join Bob", "join Alice", "Bob /grief list", "Bob /grief p Carl", "Bob /grief tp " + id),
				"Alice: [TellaTia] Your grief report " + id + " has been reviewed.", "Bob: [TellaTia] " + id + " - Reported by Alice",
				"Carl has a rating of 2", "Report: broken wall");
	}

	@Test
	public void joinNoticesReachTheirPlayersOnce() throws Exception {
		String id = report();
		say("Bob /grief c Alice 1", "Bob /grief tp " + id, "Bob /grief re " + id + " fixed", "quit Alice", "quit Bob");
		String said = say("join Alice", "join Bob");
		sees(said, "Alice: [TellaTia] ===WARNING=== You have a grief rating of 1", "Alice: [TellaTia] Your reports result:  fixed",
				"Alice: [TellaTia] To report griefing use /grief r.", "Bob: [TellaTia] ===WARNING=== There are 1 grief reports.");
		// Each notice goes only to its kind of player: the review and result notices to the
		// reporter, the report count to operators.
		assertFalse(said, said.contains("Bob: [TellaTia] Your") || said.contains("Alice: [TellaTia] ===WARNING=== There"));
		said = say("quit Alice", "join Alice");
		assertFalse(said, said.contains("result"));
	}

	@Test
	public void reportTellsItsIdAndTheOperators() throws Exception {
		String said = say("Alice /grief r", "Alice /grief r");
		sees(said, "Alice: [TellaTia] This location has been reported for grief.", "Bob: [TellaTia] Grief report ID");
		assertFalse(said, said.contains("Alice: [TellaTia] Grief report"));
		// Two listed reports split the text into three pieces, so the second report at the same
		// spot is still stored.
		assertEquals(3, say("Bob /grief list").split(" - Reported by Alice").length);
	}

	@Test
	public void descriptionIsShownAtTeleport() throws Exception {
		String id = report();
		// The test expects the lower-case ID to be accepted, while IDX matches no report.
		sees(say("Alice /grief d " + id.toLowerCase() + " broken wall", "Alice /grief d IDX wall", "Bob /grief tp " + id),
				"Alice: [TellaTia] Thanks for the report!", "Alice: [TellaTia] That ID was not found", "Bob: [TellaTia] Report: broken wall");
	}

	@Test
	public void listShowsReportsToOperatorsOnly() throws Exception {
		sees(say("Bob /grief list", "Alice /grief list"), "Bob: [TellaTia] Nothing to report.",
				"Alice: [TellaTia]  You don't have permission for this. /server list");
		String id = report();
		sees(say("Bob /grief list"), "Bob: [TellaTia] " + id + " - Reported by Alice");
	}

	@Test
	public void teleportMovesTheOperatorToTheReport() throws Exception {
		String id = report();
		String said = say("Bob /grief tp " + id, "Bob /grief tp IDX", "Bob /grief tp", "Alice /grief tp " + id);
		sees(said, "Bob teleported to world 10 64 -20", "/grief re " + id + " <result>",
				"Bob: [TellaTia] Report ID not found. Use /grief list to get IDs.", "Bob: [TellaTia] No item found. Use /grief tp <reportID>",
				"Alice: [TellaTia]  You don't have permission for this. /server tp");
		assertFalse(said, said.contains("Alice teleported"));
	}

	@Test
	public void resultNeedsAReviewedReport() throws Exception {
		String id = report();
		// A result is refused until an operator has teleported to the report, which is what marks
		// it reviewed.
		sees(say("Bob /grief re " + id + " fixed"), "Bob: [TellaTia] That ID was not found");
		sees(say("Bob /grief tp " + id, "Bob /grief re " + id + " fixed"), "Bob: [TellaTia] Result has been recorded!");
	}

	@Test
	public void deleteRemovesTheReportAndItsDescription() throws Exception {
		String id = report();
		sees(say("Alice /grief d " + id + " broken wall", "Bob /grief del " + id, "Bob /grief del " + id, "Bob /grief list", "stop"),
				"Bob: [TellaTia] Grief report removed.", "Bob: [TellaTia] Report ID not found. Use /grief list to get IDs.",
				"Bob: [TellaTia] Nothing to report.");
		// Read after the stop line has disabled the plugin; the description text must be gone from
		// the saved file.
		assertFalse(new String(Files.readAllBytes(new File(folder.getRoot(), "plugins/TellaTia/config.yml").toPath())).contains("wall"));
	}

	@Test
	public void chargeAddsToTheRatingAndTellsEveryone() throws Exception {
		// Degrees add up, 2 + 1 + 1 = 4; the warning reaches Alice as well as Bob, and a charge
		// without a degree gets the usage line.
		sees(say("Bob /grief c Carl 2", "Bob /grief c Carl 1", "Bob /grief c Carl 1", "Bob /grief c Carl"),
				"Alice: [TellaTia] Carl has been warned for griefing. Current rating: 4",
				"Bob: [TellaTia] Carl has been warned for griefing. Current rating: 4",
				"Bob: [TellaTia] Use /grief c <player> <degree> | Degree: 1. minor - 2. moderate - 3. serious");
	}

	@Test
	public void playerShowsTheRating() throws Exception {
		sees(say("Bob /grief c Carl 2", "Bob /grief p Carl", "Bob /grief p Dave"), "Bob: [TellaTia] Carl has a rating of 2",
				"Bob: [TellaTia] No player found.");
	}

	@Test
	public void infoListsTheCommandsAndNoArgumentGetsTheUsage() throws Exception {
		// The last line has no [TellaTia] prefix because it is the plugin.yml usage that the
		// server prints when the command returns false.
		sees(say("Alice /grief info", "Alice /grief"), "Alice: [TellaTia] Commands:", "/grief re <ID> ",
				"Alice: /grief info | r | d <ID> <desc>");
	}
}
