/*
 * Drives a phone account through the sign-up flow against the in-process BackendServer. Each
 * command goes through Cmds.run, which executes it and parses the body handed to onSuccess. The
 * steps must run in order. The SMS code is read from the server's store and feeds both verify and
 * register. Register creates the user whose id, session and password the later checks compare
 * against. Login then succeeds with the right password and is refused with a wrong one.
 */
package com.zendanix.doit.server;

import static com.zendanix.doit.server.Cmds.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zendanix.doit.TestBackend;
import com.zendanix.doit.cmd.BaseCmd;
import com.zendanix.doit.cmd.CmdLoginNow;
import com.zendanix.doit.cmd.CmdPhoneRegister;
import com.zendanix.doit.cmd.CmdSendSMS;
import com.zendanix.doit.cmd.CmdVerifySMS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Commands through CmdExecutor.execute + parseResult against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CmdRoundTripTest {

    /** SMS code, verify, register, login; a wrong password is refused. */
    @Test
    public void smsRegisterLoginAndWrongPassword() {
        BackendServer server = TestBackend.start();
        String phone = "13511110001";
        CmdSendSMS.Results sent = run(new CmdSendSMS(), "13", "1", phone);
        assertEquals(BaseCmd.successCode, sent.statusCode);
        assertEquals(phone, sent.data.phone);
        // Looks the code up with the same "1" that is passed to CmdSendSMS and CmdVerifySMS.
        String code = server.smsCode(phone, "1");
        assertNotNull(code);
        assertEquals(BaseCmd.successCode, run(new CmdVerifySMS(), "1", phone, code).statusCode);

        // Register sends the code again, together with the password and the nickname. The server
        // must store exactly the password that was sent.
        CmdPhoneRegister.Results registered = run(new CmdPhoneRegister(), "13", code, phone, "abc123", "手机用户");
        assertEquals(BaseCmd.successCode, registered.statusCode);
        BackendServer.User user = server.user(phone);
        assertEquals(user.userId, registered.data.userInfo.userId);
        assertEquals("abc123", user.password);
        assertNull(server.smsCode(phone, "1")); // used up by the register

        CmdLoginNow.Results login = run(new CmdLoginNow(), "13", phone, "abc123");
        assertEquals(BaseCmd.successCode, login.statusCode);
        assertEquals(user.userId, login.data.userInfo.userId);
        // Login hands back the session the server stored for this user at register.
        assertEquals(user.sessionId, login.data.userInfo.sessionId);
        assertEquals("1", login.data.userInfo.isBindingPhone);

        CmdLoginNow.Results refused = run(new CmdLoginNow(), "13", phone, "wrong1");
        // A refused login still parses: its status is not success, its message is set, and its
        // data stays null.
        assertNotEquals(BaseCmd.successCode, refused.statusCode);
        assertEquals("密码错误", refused.statusMsg);
        assertNull(refused.data);
    }
}
