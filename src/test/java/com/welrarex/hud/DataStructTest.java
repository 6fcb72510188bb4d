/*
 * Checks the HUD frame codec without Android: every encoder's output goes through assertFrame, a
 * few fields are read at fixed offsets, decoders get whole and cut-off frames, and ManeuverType's
 * lookup is probed. The DataStruct singletons are shared, so values set on one stay set for
 * whatever encodes it next.
 */
package com.welrarex.hud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welrarex.hud.data.DataStruct;
import com.welrarex.hud.util.ManeuverType;

import java.util.Arrays;

import org.junit.Test;

public class DataStructTest {

    /** F0, a length byte that counts every byte after itself, ..., and the sum of the bytes before. */
    private static byte[] assertFrame(byte[] frame) {
        assertEquals((byte) 0xF0, frame[0]);
        // The length counts the bytes after itself: in F0 05 0D 06 2C 01 35 it is the five from 0D
        // to 35, which is the array length minus two.
        assertEquals(frame.length - 2, frame[1] & 0xFF);
        // Signed bytes are summed, but the cast keeps only the low eight bits, the same as an
        // unsigned sum: F0+05+0D+06+2C+01 is 0x135, so the checksum is 35.
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        assertEquals((byte) sum, frame[frame.length - 1]);
        return frame;
    }

    private static DataStruct.WifiInfo wifi() {
        DataStruct.WifiInfo wifi = new DataStruct.WifiInfo();
        wifi.ssid = "家里";
        wifi.psw = "1234";
        return wifi;
    }

    private static DataStruct.MsgInfo message() {
        DataStruct.MsgInfo msg = new DataStruct.MsgInfo();
        msg.name = "";
        msg.number = "+8610086";
        msg.body = "你好";
        return msg;
    }

    private static DataStruct.ContactInfo contact() {
        DataStruct.ContactInfo contact = new DataStruct.ContactInfo();
        contact.name = "张三";
        contact.number = "+8613800138000";
        contact.state = 3;
        return contact;
    }

    @Test
    public void everyFrameHasItsLengthAndChecksum() throws Exception {
        DataStruct.NaviNextRoad.getInstance().setNextRoad("中山路");
        DataStruct.NaviTempRoad.getInstance().setTempRoad("人民路");
        DataStruct.ControlInfo.getInstance().setPlayFm(true);
        DataStruct.ControlInfo.getInstance().setWarnCtrl(true);
        assertFrame(wifi().encode());
        assertFrame(contact().encodeName());
        assertFrame(contact().encode());
        assertFrame(message().encode());
        assertEquals(0x12, assertFrame(DataStruct.ControlInfo.getInstance().encodeCtrlInfo())[3]);
        // A three-character road name takes six bytes in GB2312, plus the F0, length, id and
        // checksum bytes.
        assertEquals(6 + 4, assertFrame(DataStruct.NaviNextRoad.getInstance().encodeNextRoad()).length);
        assertEquals(6 + 4, assertFrame(DataStruct.NaviTempRoad.getInstance().encodeTempRoad()).length);
        assertFrame(DataStruct.ManeuverInfo.getInstance().encodeManInfo());
        assertFrame(DataStruct.AssistantInfo.getInstance().encodeAssInfo());
        assertFrame(DataStruct.TimeUpdate.getInstance().encodeTime());
        assertFrame(DataStruct.StyleChange.getInstance().encodeStyle());
        assertFrame(DataStruct.AngleControl.getInstance().encodeAngleInfo());
        assertFrame(DataStruct.LightControl.getInstance().encodeLightInfo());
    }

    @Test
    public void distancesAreClampedToTwoBytes() throws Exception {
        DataStruct.ManeuverInfo maneuver = DataStruct.ManeuverInfo.getInstance();
        // The distance sits low byte first at bytes 4 and 5; 70000 is past 65535 and saturates to
        // FF FF, and -5 becomes 00 00 instead of wrapping.
        maneuver.setDistance(70000);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFF}, Arrays.copyOfRange(maneuver.encodeManInfo(), 4, 6));
        maneuver.setDistance(-5);
        assertArrayEquals(new byte[] {0, 0}, Arrays.copyOfRange(maneuver.encodeManInfo(), 4, 6));
        DataStruct.AssistantInfo assistant = DataStruct.AssistantInfo.getInstance();
        assistant.setAssDistance(70000);
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFF}, Arrays.copyOfRange(assistant.encodeAssInfo(), 4, 6));
        assistant.setAssDistance(-5);
        assertArrayEquals(new byte[] {0, 0}, Arrays.copyOfRange(assistant.encodeAssInfo(), 4, 6));
    }

    @Test
    public void emptyNameSendsNoNameFrame() throws Exception {
        DataStruct.ContactInfo contact = contact();
        contact.name = "";
        // An empty name gives null, not a frame; decode accepts such a null as the name frame, as
        // the cut-off contact below shows.
        assertNull(contact.encodeName());
    }

    @Test
    public void decodeGivesBackWhatEncodeWrote() throws Exception {
        DataStruct.WifiInfo wifi = DataStruct.WifiInfo.decode(wifi().encode());
        assertEquals("家里", wifi.ssid);
        assertEquals("1234", wifi.psw);

        DataStruct.ContactInfo sent = contact();
        // decode takes the name frame first, then the number-and-state frame; the +86 prefix does
        // not come back, for messages either.
        DataStruct.ContactInfo contact = DataStruct.ContactInfo.decode(sent.encodeName(), sent.encode());
        assertEquals("张三", contact.name);
        assertEquals("13800138000", contact.number);
        assertEquals(3, contact.state);

        DataStruct.MsgInfo msg = DataStruct.MsgInfo.decode(message().encode());
        assertEquals("[is#empty]", msg.name);
        assertEquals("10086", msg.number);
        assertEquals("你好", msg.body);
    }

    @Test
    public void truncatedFramesDecodeToShortFields() throws Exception {
        DataStruct.WifiInfo wifi = DataStruct.WifiInfo.decode(Arrays.copyOf(wifi().encode(), 6));
        assertEquals("家", wifi.ssid);
        assertEquals("", wifi.psw);

        DataStruct.ContactInfo sent = contact();
        // Eight bytes leave five after F0, length and id, which decode as 13800, so the number is
        // written without +86; the cut-off state reads 0.
        DataStruct.ContactInfo contact = DataStruct.ContactInfo.decode(null, Arrays.copyOf(sent.encode(), 8));
        assertEquals("", contact.name);
        assertEquals("13800", contact.number);
        assertEquals(0, contact.state);

        // Three bytes carry no payload, and even the name is empty rather than the [is#empty] a
        // full frame gives.
        DataStruct.MsgInfo msg = DataStruct.MsgInfo.decode(Arrays.copyOf(message().encode(), 3));
        assertEquals("", msg.name);
        assertEquals("", msg.number);
        assertEquals("", msg.body);
    }

    @Test
    public void maneuverNamesMapToCodesAndTheRestToZero() {
        ManeuverType types = ManeuverType.getInstance();
        // The match is case-sensitive, and empty or null names fall back to 0 without throwing.
        assertEquals(6, types.getType("turn_left"));
        assertEquals(9, types.getType("turn_ring_out"));
        assertEquals(39, types.getType("turn_rf_2branch_right"));
        assertEquals(0, types.getType("Turn_Left"));
        assertEquals(0, types.getType(""));
        assertEquals(0, types.getType(null));
    }
}
