package cn.evledex.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.evledex.android.MMApplication;
import cn.evledex.android.session.SessionMessageType;

@RunWith(RobolectricTestRunner.class)
public class MessagePumpTest {

	static enum LocalType implements MessageType {
		FIRST,
	}

	@Test
	public void deliversOnTheMainThreadByTypeUntilUnregistered() throws Exception {
		final List<Message> received = new ArrayList<Message>();
		final List<Thread> threads = new ArrayList<Thread>();
		MessageCallback callback = new MessageCallback() {
			@Override
			public void onReceivedMessage(Message msg) {
				received.add(msg);
				threads.add(Thread.currentThread());
			}
		};
		MMApplication.registerMessage(LocalType.FIRST, callback);
		MMApplication.registerMessage(SessionMessageType.LOST_CONNECTION, callback);

		Thread sender = new Thread() {
			public void run() {
				// same ordinal (0) as FIRST, but another type: not delivered
				MMApplication.broadcastMessage(SessionMessageType.SERVER_ACCEPTED_NEW_CONNECTION, "x");
				MMApplication.broadcastMessage(LocalType.FIRST, "first");
				MMApplication.broadcastMessage(SessionMessageType.LOST_CONNECTION, "lost");
			}
		};
		sender.start();
		sender.join();
		assertEquals(0, received.size());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, received.size());
		assertSame(LocalType.FIRST, received.get(0).type);
		assertEquals("first", received.get(0).data);
		assertSame(SessionMessageType.LOST_CONNECTION, received.get(1).type);
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));

		// a message already sent but not yet delivered is dropped once the callback unregisters
		MMApplication.broadcastMessage(LocalType.FIRST, "late");
		MMApplication.unregisterMessage(callback);
		MMApplication.broadcastMessage(SessionMessageType.LOST_CONNECTION, "after");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, received.size());
	}
}
