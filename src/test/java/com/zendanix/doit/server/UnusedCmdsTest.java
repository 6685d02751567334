/*
 * Runs a series of commands against the backend store. Each parsed reply is compared with what the
 * store holds, and for commands that write, the store is checked afterwards. One user is added and
 * logged in first, and its id goes to every later command. The join, list and quit calls all use
 * the first goal from server.goals(), so their order matters. The my-challenges list shows that
 * goal only after CmdUserAddChallenge, and the membership disappears only after
 * CmdUserQuitChallenge.
 */
package com.zendanix.doit.server;

import static com.zendanix.doit.server.Cmds.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zendanix.doit.TestBackend;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdChallengeList;
import com.zendanix.doit.cmd.CmdFinishChallengeList;
import com.zendanix.doit.cmd.CmdLogin;
import com.zendanix.doit.cmd.CmdMyChallengeList;
import com.zendanix.doit.cmd.CmdUserAddChallenge;
import com.zendanix.doit.cmd.CmdUserCenter;
import com.zendanix.doit.cmd.CmdUserCollectPushToken;
import com.zendanix.doit.cmd.CmdUserLog;
import com.zendanix.doit.cmd.CmdUserQuitChallenge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.BackendServer;

/** J47: each command no screen calls gets a parsed reply computed from the server's store. */
@RunWith(RobolectricTestRunner.class)
public class UnusedCmdsTest {

    @Test
    public void everyUncalledCommandIsAnswered() {
        BackendServer server = TestBackend.start();
        String uid = server.addUser("13511110002", "pw0002", "目标用户");
        // CmdLogin must return the same id that addUser handed back for the seeded account.
        assertEquals(uid, run(new CmdLogin(), "13", "13511110002", "pw0002").data.userInfo.userId);

        BackendServer.Goal goal = server.goals().get(0);
        CmdChallengeList.Results all = run(new CmdChallengeList(), uid, 1, 20);
        // totalRecord must equal the number of goals in the store. The first listed challenge must
        // carry one habit entry for each habit id of the first stored goal.
        assertEquals(server.goals().size(), all.data.totalRecord);
        assertEquals(goal.habitIds.size(), all.data.list.get(0).habitList.size());

        CmdUserAddChallenge.Results added = run(new CmdUserAddChallenge(), uid, goal.id);
        assertEquals(goal.name, added.data.challengeName);
        assertEquals(goal.habitIds.size(), added.data.list.size());
        // Joining a challenge also joins the user to the challenge's habits, as the check on its
        // first habit id shows.
        assertNotNull(server.goalMember(uid, goal.id));
        assertNotNull(server.joined(uid, goal.habitIds.get(0)));

        List<CmdMyChallengeList.Challenge> mine = run(new CmdMyChallengeList(), uid, 1, 20).data.list;
        assertEquals(1, mine.size());
        assertEquals(goal.id, mine.get(0).id);
        // No challenge has been finished yet, so the finished list is empty.
        assertEquals(0, run(new CmdFinishChallengeList(), uid, 1, 20).data.totalRecord);
        assertEquals(BaseCmd.successCode, run(new CmdUserQuitChallenge(), uid, goal.id).statusCode);
        assertNull(server.goalMember(uid, goal.id));

        assertEquals("目标用户", run(new CmdUserCenter(), uid).data.userInfo.nickname);
        // The push token sent here must end up on the server's user record.
        assertEquals(BaseCmd.successCode, run(new CmdUserCollectPushToken(), uid, "tok-1", "Xiaomi", "MI 9", "10").statusCode);
        assertEquals("tok-1", server.user(uid).pushToken);
        assertEquals(BaseCmd.successCode, run(new CmdUserLog(), uid).statusCode);
        List<com.google.gson.JsonObject> logs = server.userLogs();
        // The newest log entry is the one CmdUserLog just wrote. It carries the user id under
        // OPEN_ID.
        assertEquals(uid, logs.get(logs.size() - 1).get("OPEN_ID").getAsString());
    }
}
