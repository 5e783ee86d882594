/*
 * Tests ActivationPrompt's static state machine and text builders on a headless emulator device.
 * Each test writes the shared static fields directly, calls one method and checks what it returns
 * or the state it leaves.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules the activation screen rests on. */
public class ActivationPromptTest {
  /**
   * ActivationPrompt and Resources keep their state in statics shared by every test, so each test
   * starts from state 0, carrier 0, no operator code and no key bits.
   */
  @Before
  public void reset() {
    Host.device();
    ActivationPrompt.state = 0;
    ActivationPrompt.carrierId = 0;
    ActivationPrompt.operatorCode = null;
    Resources.keys = 0;
  }

  @Test
  public void layoutForEachStateAndCarrier() {
    assertNull(ActivationPrompt.layoutFor(0));
    assertArrayEquals(new int[] {0, 1, 2}, ActivationPrompt.layoutFor(3));
    assertArrayEquals(new int[] {1, -1, -1}, ActivationPrompt.layoutFor(4));
    assertArrayEquals(new int[] {1, -1, -1}, ActivationPrompt.layoutFor(5));
    assertArrayEquals(new int[] {7, 0, -1}, ActivationPrompt.layoutFor(6));
    // Carrier 1300 changes the first slot of state 6 from 7 to 3.
    ActivationPrompt.carrierId = 1300;
    assertArrayEquals(new int[] {3, 0, -1}, ActivationPrompt.layoutFor(6));
    assertArrayEquals(new int[] {4, -1, 2}, ActivationPrompt.layoutFor(7));
  }

  @Test
  public void messageForAddsThePriceOfTheOperatorCode() {
    String[] m = ActivationPrompt.messages;
    String yuan = "\u5143\u3002";
    assertEquals(m[0], ActivationPrompt.messageFor(0));
    ActivationPrompt.state = 3;
    ActivationPrompt.operatorCode = "110221108000";
    // In state 3 the amount inserted after message 0 depends on the operator code: "110221108000"
    // gives 0, "110221109000" gives 10 and any other code gives 12.
    assertTrue(ActivationPrompt.messageFor(0).endsWith(m[0] + "0" + yuan + m[5]));
    ActivationPrompt.operatorCode = "110221109000";
    assertTrue(ActivationPrompt.messageFor(0).endsWith(m[0] + "10" + yuan + m[5]));
    ActivationPrompt.operatorCode = "other";
    assertTrue(ActivationPrompt.messageFor(0).endsWith(m[0] + "12" + yuan + m[5]));
    ActivationPrompt.state = 6;
    String enter = "\u8bf7\u6309\u786e\u5b9a\u8fdb\u5165\u6e38\u620f\u3002";
    assertEquals(m[7] + enter, ActivationPrompt.messageFor(7));
    assertEquals(m[3] + "12" + yuan + enter, ActivationPrompt.messageFor(3));
    ActivationPrompt.state = 7;
    ActivationPrompt.carrierId = 5;
    assertEquals(m[4] + "5", ActivationPrompt.messageFor(4));
  }

  @Test
  public void errorMessageForEachCarrier() {
    String[] m = ActivationPrompt.messages;
    // Each pair is a carrier id and the message index placed after the fixed prefix. An unlisted
    // carrier such as 1300 gets the argument with its id appended.
    int[][] known = {{0, 14}, {1181, 9}, {1312, 8}, {1316, 8}, {1876, 10}, {9598, 13}, {9599, 12}, {9601, 11}, {9699, 11}};
    for (int[] k : known) {
      ActivationPrompt.carrierId = k[0];
      assertEquals("\u5bf9\u4e0d\u8d77\uff01" + m[k[1]], ActivationPrompt.errorMessage("x"));
    }
    ActivationPrompt.carrierId = 1300;
    assertEquals("x1300", ActivationPrompt.errorMessage("x"));
  }

  /**
   * Runs pollKeys from the given state with the given key bits and returns the state it moves to.
   */
  static int poll(int state, int keys) {
    ActivationPrompt.state = state;
    Resources.keys = keys;
    ActivationPrompt.pollKeys();
    return ActivationPrompt.state;
  }

  @Test
  public void pollKeysInStates3And6And7() {
    assertEquals(4, poll(3, 1 << 5));
    assertEquals(4, poll(3, 1 << 16));
    assertEquals(2, poll(3, 0x20000));
    // With bits 17 and 18 both set, state 3 goes to 2, as with bit 17 alone.
    assertEquals(2, poll(3, (1 << 18) | 0x20000));
    assertEquals(3, poll(3, 1 << 4));
    assertEquals(1, poll(6, 1 << 18));
    assertEquals(6, poll(6, 0x20000));
    assertEquals(7, poll(7, 1 << 16));
    assertEquals(2, poll(7, 0x20000));
    // activate reads the same static key bits. Here, from state 2 with select held, it returns
    // false and the state stays 2.
    Resources.keys = 1 << 16;
    assertFalse(ActivationPrompt.activate(null));
    assertEquals(2, ActivationPrompt.state);
  }
}
