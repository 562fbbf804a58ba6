/*
 * Drives the plug-in's /as command through console lines and checks what it prints, using
 * ServerTest.run to collect output and assertPrinted to look for pieces of it. Each test begins on
 * a new temporary folder, so every test starts from the default configuration. Going by the
 * asserted output, those defaults are three sessions with session1 active. In those defaults
 * session1 has diamond-mining, gold-mining-cap 32 and TNT_limit 20, and session2 has
 * diamond-mining-cap 16. Steps inside one test build on each other, because the plug-in keeps its
 * state between run calls.
 */
package me.zalvedor.antiSweats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The /as commands, run from the console as an admin types them. */
class CommandsTest extends ServerTest {

    /**
     * The server gives each plug-in the folder plugins/<name from plugin.yml> under the temporary
     * folder, so "AntiSweats" here must match that name.
     */
    private Path dataFile(String name) {
        return folder.toPath().resolve("plugins/AntiSweats/" + name);
    }

    @Test
    void enableWritesBothConfigsAndLogsTheActiveSession() throws Exception {
        // A run with no lines only flushes what was printed while start() enabled the plug-in in
        // the BeforeEach step.
        assertPrinted(run(), "AntiSweats enabled. Active session: session1");
        // The first enable writes config.yml as an exact copy of default-config.yml.
        assertEquals(Files.readString(dataFile("config.yml")), Files.readString(dataFile("default-config.yml")));
    }

    @Test
    void noArgumentOrAnUnknownWordPrintsTheHelp() {
        // A first word that names no subcommand falls back to the help, as a bare /as does, and
        // both command names reach the same handler.
        assertPrinted(run("/as"), "--- AntiSweats Commands ---", "/as player reset <player> [resource]");
        assertPrinted(run("/antisweats nonsense"), "--- AntiSweats Commands ---");
    }

    @Test
    void reloadReadsAHandEditOfTheConfig() throws Exception {
        // Edits the file behind the plug-in's back, so only /as reload can make the new active
        // session visible.
        Path config = dataFile("config.yml");
        Files.writeString(config, Files.readString(config)
                .replace("active-session: session1", "active-session: session3"));
        assertPrinted(run("/as reload", "/as session"), "Config reloaded.", "Active session: session3");
        // Gold mining is refused under session3 as soon as the rule is added, with no further
        // reload.
        assertPrinted(run("/as rule add session3 gold-mining", "join Steve", "mine Steve GOLD_ORE"),
                "Mining gold is not allowed right now.");
    }

    @Test
    void sessionShowsTheActiveOneAndListMarksIt() {
        assertPrinted(run("/as session"), "Active session: session1");
        // The trailing newline makes sure session2 is listed with nothing after it, so it is not
        // marked active.
        assertPrinted(run("/as session list"), "Sessions (3):", "- session1 (active)", "- session2\n");
    }

    @Test
    void switchCreateDeleteAndResetSessions() {
        assertPrinted(run("/as session switch session2", "/as session"),
                "Switched to session: session2", "Active session: session2");
        assertPrinted(run("/as session create extra", "/as session create extra"),
                "Session created: extra", "A session with that name already exists.");
        assertPrinted(run("/as session delete session2"), "You can't delete the active session.");
        // One session is created and one deleted, so the count is back to three.
        assertPrinted(run("/as session delete extra", "/as session list"), "Session deleted: extra", "Sessions (3):");
        assertPrinted(run("/as session reset session1", "/as session info session1"),
                "Session reset: session1 (all rules cleared).", "  None");
        // assertPrinted checks the message once against the joined output of all three lines.
        assertPrinted(run("/as session switch nowhere", "/as session delete nowhere", "/as session reset nowhere"),
                "Session not found: nowhere");
    }

    @Test
    void infoShowsCapsLimitsAndTheUnlockSession() {
        // Cap rules show [cap: n], item limits show [limit: n], and each restricted rule names the
        // session where it unlocks.
        assertPrinted(run("/as session info session1"),
                "- diamond-mining (unlocks at session2)",
                "- gold-mining-cap [cap: 32] (unlocks at session2)",
                "- TNT_limit [limit: 20] (unlocks at session3)");
        assertPrinted(run("/as session info nowhere"), "Session not found: nowhere");
    }

    @Test
    void unlockSessionFollowsTheLastRestrictingSessionInTheOrder() {
        // diamond-mining now restricts session1 and session3, and session3 is last in the order,
        // so no session unlocks it. gold-mining-cap is still restricted only in session1, so it
        // unlocks at session2. A gap in session2 does not count.
        run("/as rule add session3 diamond-mining");
        String info = run("/as session info session1");
        assertPrinted(info, "- diamond-mining\n", "- gold-mining-cap [cap: 32] (unlocks at session2)");
        assertFalse(info.contains("diamond-mining (unlocks"), info);
    }

    @Test
    void defaultRestoresOneSessionOrAll() throws Exception {
        // Both sessions are emptied first, so any rule that comes back must come from the
        // defaults.
        run("/as session reset session1", "/as session reset session2");
        assertPrinted(run("/as session default session1", "/as session info session1", "/as session info session2"),
                "Session session1 restored to default rules.", "gold-mining-cap [cap: 32]", "  None");
        assertPrinted(run("/as session default", "/as session info session2"),
                "All sessions restored to their default rules.", "diamond-mining-cap [cap: 16]");
        // With the file gone, the command fails, so the defaults are read from default-config.yml
        // at each use.
        Files.delete(dataFile("default-config.yml"));
        assertPrinted(run("/as session default"), "Could not read default-config.yml.");
    }

    @Test
    void ruleListNamesEveryRule() {
        assertPrinted(run("/as rule list"), "Mining/block rules:", "  - cobweb-mining-cap", "limit TNT 20");
    }

    @Test
    void addBlockAndCapRules() {
        assertPrinted(run("/as rule add session3 gold-mining", "/as rule add session3 diamond-mining-cap 5",
                "/as session info session3"), "Rule gold-mining added to session3.",
                "Rule diamond-mining-cap added to session3 with a limit of 5.", "diamond-mining-cap [cap: 5]");
        assertPrinted(run("/as rule add session3 gold-mining"), "That rule is already active in session3.");
        assertPrinted(run("/as rule add nowhere gold-mining"), "Session not found: nowhere");
        assertPrinted(run("/as rule add session3 iron-mining"), "Unknown rule: iron-mining.");
        // Item limits are not added by their TNT_limit key but through the limit form.
        assertPrinted(run("/as rule add session3 TNT_limit"), "Item limits now use: /as rule add session3 limit");
    }

    @Test
    void capRuleNeedsAWholeNumberAboveZero() {
        assertPrinted(run("/as rule add session3 cobweb-mining-cap"), "Usage: /as rule add <session> cobweb-mining-cap <limit>");
        assertPrinted(run("/as rule add session3 cobweb-mining-cap x"), "Limit must be a whole number, got: x");
        assertPrinted(run("/as rule add session3 cobweb-mining-cap 0"), "Limit must be greater than 0.");
        // 1 is the smallest cap accepted, while 0 and text are refused.
        assertPrinted(run("/as rule add session3 cobweb-mining-cap 1"), "added to session3 with a limit of 1.");
    }

    @Test
    void aBlockRuleAndItsCapRuleExcludeEachOther() {
        // In the defaults, session1 already holds gold-mining-cap and diamond-mining, so each one
        // blocks its counterpart.
        assertPrinted(run("/as rule add session1 gold-mining"),
                "Can't add gold-mining: gold-mining-cap is already active in session1. Remove it first.");
        assertPrinted(run("/as rule add session1 diamond-mining-cap 3"),
                "Can't add diamond-mining-cap: diamond-mining is already active in session1.");
    }

    @Test
    void addAndRemoveItemLimits() {
        // The material name is matched in any case and shown upper-cased, and the rule key becomes
        // MATERIAL_limit.
        assertPrinted(run("/as rule add session2 limit ender_pearl 8", "/as session info session2"),
                "Item limit for ENDER_PEARL added to session2 with a limit of 8.", "ENDER_PEARL_limit [limit: 8]");
        assertPrinted(run("/as rule add session2 limit ENDER_PEARL 9"), "A limit for ENDER_PEARL is already active");
        // GRAVEL is not a constant of the Material enum these tests run against, so it counts as
        // unknown.
        assertPrinted(run("/as rule add session2 limit GRAVEL 9"), "Unknown material: GRAVEL");
        // A negative limit gets the same message as zero.
        assertPrinted(run("/as rule add session2 limit TNT -1"), "Limit must be greater than 0.");
        assertPrinted(run("/as rule remove session2 limit ENDER_PEARL", "/as rule remove session2 limit ENDER_PEARL"),
                "Item limit for ENDER_PEARL removed from session2.", "There was no limit for ENDER_PEARL active in session2.");
    }

    @Test
    void removeRule() {
        assertPrinted(run("/as rule remove session1 gold-mining-cap", "/as session info session1"),
                "Rule gold-mining-cap removed from session1.");
        assertFalse(run("/as session info session1").contains("gold-mining-cap"));
        assertPrinted(run("/as rule remove session1 gold-mining-cap"), "That rule wasn't active in session1.");
        // Once the cap is gone, the block rule it excluded can be added.
        assertPrinted(run("/as rule add session1 gold-mining"), "Rule gold-mining added to session1.");
    }

    @Test
    void playerInfoShowsCountsAgainstTheActiveCaps() {
        // Player commands only find players who are online.
        assertPrinted(run("/as player info Steve"), "Player not found or not online: Steve");
        assertPrinted(run("join Steve", "/as player info Steve"), "Mining counts for Steve:", "  - gold: 0 / 32");
        // Counts follow the player across sessions, but the cap shown is the active session's, and
        // session3 caps no gold.
        assertPrinted(run("mine Steve GOLD_ORE", "/as session switch session3", "/as player info Steve"),
                "  - gold: 1 / no cap set");
        // With the cap removed and the counts reset, session1 has nothing left to report.
        assertPrinted(run("/as rule remove session1 gold-mining-cap", "/as player reset Steve",
                "/as session switch session1", "/as player info Steve"), "No mining activity recorded.");
    }

    @Test
    void playerResetClearsOneCountOrAll() {
        // One diamond is counted under session2's cap and one gold under session1's cap. That
        // leaves the diamond count for the reset-all that follows the single reset.
        run("join Steve", "/as session switch session2", "mine Steve DIAMOND_ORE", "/as session switch session1",
                "mine Steve GOLD_ORE");
        assertPrinted(run("/as player reset Steve gold-mining-cap", "/as player reset Steve gold-mining-cap"),
                "Reset gold-mining-cap count for Steve.", "Steve had no recorded gold-mining-cap count.");
        // Only cap-rule keys name a resource, and a block rule such as gold-mining does not.
        assertPrinted(run("/as player reset Steve gold-mining"), "Unknown resource: gold-mining.");
        assertPrinted(run("/as player reset Steve", "/as player reset Steve"),
                "Reset all mining counts for Steve.", "Steve had no recorded mining counts.");
    }

    @Test
    void tabCompletesEveryForm() {
        run("join Steve");
        // tabComplete splits with a limit of -1, so the trailing space yields an empty last word
        // and every option is offered.
        assertEquals("player reload rule session\n", run("tab /as "));
        assertEquals("session1 session2 session3\n", run("tab /as session info "));
        assertEquals("diamond-mining diamond-mining-cap\n", run("tab /as rule add session1 dia"));
        // Removal offers only the rules active in session1 plus the word limit.
        assertEquals("TNT_limit diamond-mining gold-mining-cap limit\n", run("tab /as rule remove session1 "));
        // After remove ... limit, only materials limited in session1 are offered.
        assertEquals("TNT\n", run("tab /as rule remove session1 limit "));
        assertTrue(run("tab /as rule add session1 limit ENDER").startsWith("ENDER_PEARL"));
        // Player names match their prefix in any case.
        assertEquals("Steve\n", run("tab /as player info s"));
        assertEquals("cobweb-mining cobweb-mining-cap\n", run("tab /as player reset Steve cob"));
    }
}
