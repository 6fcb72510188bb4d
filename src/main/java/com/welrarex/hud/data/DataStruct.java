/*
 * Builds and parses byte frames of the form head byte 0xF0, a length byte equal to the frame size
 * minus two (covering the id, payload and checksum), an id byte, the payload, and a trailing
 * checksum byte. Each encoder fills a zero-initialized array sized exactly for its frame by
 * chaining the private put helpers, which return the next free index, then writes checkSum into
 * the last slot, so the checksum is computed only after every other byte is in place. Strings
 * travel as GB2312 bytes. WifiInfo, ContactInfo and MsgInfo also decode frames through lengthAt
 * and slice, so short input yields empty or shortened fields instead of index exceptions. The
 * remaining classes expose a lazily created shared instance whose stored state their encode method
 * turns into a frame; TimeUpdate reads the clock instead.
 */
package com.welrarex.hud.data;

import java.io.UnsupportedEncodingException;

public class DataStruct {
    private static final String LOG_TAG = "DataStruct";
    /**
     * Every encoder writes this byte first; the decoders never check it and read at fixed offsets
     * after it.
     */
    private static final byte HEAD = (byte) 0xF0;
    private static final byte MSG_ID = (byte) 9;
    private static final byte PHONE_NAME_ID = (byte) 7;
    private static final byte PHONE_STATE_ID = (byte) 8;
    private static final byte CTRL_ID = (byte) 0xA2;
    private static final byte NAVI_ROAD_ID = (byte) 3;
    private static final byte NAVI_TEMP_ROAD = (byte) 11;
    private static final byte NAVI_MAN_ID = (byte) 13;
    private static final byte NAVI_ASS_ID = (byte) 0xC;
    private static final byte STYLE_ID = (byte) 0xB3;
    private static final byte ANGLE_ID = (byte) 0xB1;
    private static final byte LIGHT_ID = (byte) 0xB0;
    private static final byte TIME_ID = (byte) 0xA1;
    /**
     * The charset for every string payload; the lengths written into frames are GB2312 byte
     * counts, not character counts, so a Chinese character counts as two.
     */
    private static final String CODE = "GB2312";
    /**
     * MsgInfo.encode substitutes this placeholder for an empty name; decode returns it as the name
     * rather than mapping it back to an empty string.
     */
    private static final String EMPTY_NAME = "[is#empty]";

    public static class WifiInfo {
        public String ssid;
        public String psw;

        /**
         * The frame is head, length, MSG_ID, SSID length, SSID bytes, password length, password
         * bytes and checksum, so it is 6 bytes longer than the two strings. Example: ssid "ab" and
         * psw "xyz" give an 11-byte frame whose length byte is 9. A null ssid or psw throws
         * NullPointerException from getBytes.
         */
        public byte[] encode() throws UnsupportedEncodingException {
            byte[] byteSSID = ssid.getBytes(CODE);
            byte[] bytePsw = psw.getBytes(CODE);
            int lenSSID = byteSSID.length;
            int lenPsw = bytePsw.length;
            byte[] ret = new byte[lenSSID + 3 + lenPsw + 3];
            int cur = 0;
            cur = DataStruct.put(ret, HEAD, cur);
            // Counts the id, both length prefixes, both strings and the checksum, i.e. the frame
            // size minus 2; the byte cast keeps only the low 8 bits, so the sum must stay at or
            // below 255.
            cur = DataStruct.put(ret, (byte) (lenSSID + 1 + lenPsw + 3), cur);
            cur = DataStruct.put(ret, MSG_ID, cur);
            cur = DataStruct.put(ret, (byte) lenSSID, cur);
            cur = DataStruct.put(ret, byteSSID, cur);
            cur = DataStruct.put(ret, (byte) lenPsw, cur);
            cur = DataStruct.put(ret, bytePsw, cur);
            cur = DataStruct.put(ret, checkSum(ret), cur);
            return ret;
        }

        public static WifiInfo decode(byte[] code) throws UnsupportedEncodingException {
            WifiInfo info = new WifiInfo();
            if (code != null) {
                // Index 3 holds the SSID length, so the SSID starts at 4; the password starts one
                // past the SSID's end, because the byte at that end is its length prefix. With the
                // example frame, code[3] = 2 gives ssid = bytes 4..5, then code[6] = 3 gives psw =
                // bytes 7..9.
                int begin = 4;
                int end = begin + DataStruct.lengthAt(code, 3);
                info.ssid = new String(DataStruct.slice(code, begin, end), CODE);

                begin = end + 1;
                end = begin + DataStruct.lengthAt(code, end);
                info.psw = new String(DataStruct.slice(code, begin, end), CODE);
            }
            return info;
        }

        @Override
        public String toString() {
            return String.format("[ssid = %s psw = %s ]", ssid, psw);
        }
    }

    public static class ContactInfo {
        /**
         * These start empty so that encodeName and encode can test and encode them without a null
         * check; encode may rewrite number.
         */
        public String name = "";
        public String number = "";
        public int state;

        @Override
        public String toString() {
            return String.format("[name = %s number = %s  state = %d]", name, number, state);
        }

        /**
         * Returns null for an empty name; otherwise it builds head, length (name bytes + 2),
         * PHONE_NAME_ID, name bytes and checksum.
         */
        public byte[] encodeName() throws UnsupportedEncodingException {
            byte[] ret = null;
            if (name.isEmpty()) {
                return ret;
            } else {
                int cur = 0;
                byte[] byteName = name.getBytes(CODE);
                int lenName = byteName.length;
                ret = new byte[lenName + 4];
                cur = DataStruct.put(ret, HEAD, cur);
                cur = DataStruct.put(ret, (byte) (lenName + 2), cur);
                cur = DataStruct.put(ret, PHONE_NAME_ID, cur);
                cur = DataStruct.put(ret, byteName, cur);
                cur = DataStruct.put(ret, checkSum(ret), cur);
                return ret;
            }
        }

        public byte[] encode() throws UnsupportedEncodingException {
            // Drop the leading "+" and two-digit country code
            if (number.indexOf("+") == 0) {
                // Rewrites the field itself, so a repeat call does not strip again; a number that
                // starts with "+" but is shorter than three characters makes substring throw.
                number = number.substring(3, number.length());
            }
            byte[] byteNum = number.getBytes(CODE);
            int lenNum = byteNum.length;
            int cur = 0;
            // The frame is head, length, PHONE_STATE_ID, number bytes, state byte, a zero byte and
            // checksum, so it is 6 bytes longer than the number; the length byte below is that
            // size minus 2.
            byte[] ret = new byte[1 + 1 + 1 + lenNum + 1 + 1 + 1];
            cur = DataStruct.put(ret, HEAD, cur);
            cur = DataStruct.put(ret, (byte) (lenNum + 2 + 2), cur);
            cur = DataStruct.put(ret, PHONE_STATE_ID, cur);
            cur = DataStruct.put(ret, byteNum, cur);
            // Only the low 8 bits of state are sent, and decode keeps only the low 2 bits, so
            // states above 3 do not survive a round trip.
            cur = DataStruct.put(ret, (byte) state, cur);
            cur = DataStruct.put(ret, (byte) 0, cur);
            cur = DataStruct.put(ret, checkSum(ret), cur);
            return ret;
        }

        /**
         * Takes the name frame and the state frame separately; either may be null, which leaves
         * that part at its default (empty strings, state 0).
         */
        public static ContactInfo decode(byte[] name, byte[] other) {
            ContactInfo info = new ContactInfo();
            if (name != null) {
                // The length byte minus the id and the checksum leaves the name byte count;
                // Math.max keeps the array size non-negative when that byte is missing or below 2.
                int len = Math.max(0, DataStruct.lengthAt(name, 1) - 2);
                byte[] dataName = new byte[len];
                int n = 0;
                // Copies from index 3 but stops before the checksum byte and after len bytes; if
                // the frame is shorter than its length byte says, the rest of dataName stays zero.
                for (int i = 3; i < name.length - 1 && n < len; i++) {
                    dataName[n] = name[i];
                    n++;
                }

                // If the charset is unavailable, name keeps its empty default.
                try {
                    info.name = new String(dataName, CODE);
                } catch (UnsupportedEncodingException e) {
                }
            }
            if (other != null) {
                // Subtracts the id, state, zero byte and checksum from the length byte. Example:
                // the number "10086" was sent with length byte 9, which gives lenNum 5, the number
                // in bytes 3..7 and the state at index 8.
                int lenNum = Math.max(0, DataStruct.lengthAt(other, 1) - 2 - 2);
                byte[] byteNum = DataStruct.slice(other, 3, 3 + lenNum);

                try {
                    info.number = new String(byteNum, CODE);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // lengthAt reads the state byte unsigned, or returns 0 past the end; the mask
                // keeps bits 0 and 1.
                info.state = DataStruct.lengthAt(other, 3 + lenNum) & 0x03;
                return info;

            } else {
                return info;
            }
        }
    }

    public static class MsgInfo {
        public String name;
        public String number;
        public String body;

        public byte[] encode() throws UnsupportedEncodingException {
            // An empty name is rewritten to the placeholder in the field itself; a null name,
            // number or body throws from isEmpty, indexOf or getBytes.
            if (name.isEmpty()) {
                name = EMPTY_NAME;
            }

            if (number.indexOf("+") == 0) {
                number = number.substring(3, number.length());
            }

            byte[] byteName = name.getBytes(CODE);
            byte[] byteNum = number.getBytes(CODE);
            byte[] byteBody = body.getBytes(CODE);
            int lenName = byteName.length;
            int lenNum = byteNum.length;
            int lenBody = byteBody.length;
            // The frame is head, length, MSG_ID, then three one-byte length prefixes each followed
            // by its string, then the checksum: 7 bytes plus the three strings. Each prefix and
            // the total length byte wrap above 255.
            byte[] ret = new byte[1 + 1 + 1 + 1 + lenName + 1 + lenNum + 1 + lenBody + 1];
            int cur = 0;
            cur = DataStruct.put(ret, HEAD, cur);
            cur = DataStruct.put(ret, (byte) (lenName + 3 + lenBody + lenNum + 2), cur);
            cur = DataStruct.put(ret, MSG_ID, cur);
            cur = DataStruct.put(ret, (byte) lenName, cur);
            cur = DataStruct.put(ret, byteName, cur);
            cur = DataStruct.put(ret, (byte) lenNum, cur);
            cur = DataStruct.put(ret, byteNum, cur);
            cur = DataStruct.put(ret, (byte) lenBody, cur);
            cur = DataStruct.put(ret, byteBody, cur);
            cur = DataStruct.put(ret, checkSum(ret), cur);
            return ret;
        }

        public static MsgInfo decode(byte[] code) throws UnsupportedEncodingException {
            MsgInfo info = new MsgInfo();
            if (code != null) {
                // Reads three length-prefixed strings in order, with the first prefix at index 3
                // and each later prefix right after the previous string; missing bytes give
                // shorter or empty strings through lengthAt and slice.
                int begin = 4;
                int end = begin + DataStruct.lengthAt(code, 3);
                info.name = new String(DataStruct.slice(code, begin, end), CODE);

                begin = end + 1;
                end = begin + DataStruct.lengthAt(code, end);
                info.number = new String(DataStruct.slice(code, begin, end), CODE);

                begin = end + 1;
                end = begin + DataStruct.lengthAt(code, end);
                info.body = new String(DataStruct.slice(code, begin, end), CODE);
            }
            return info;
        }

        @Override
        public String toString() {
            return String.format("[name = %s number = %s  body = %s]", name, number, body);
        }
    }

    public static class ControlInfo {
        /**
         * Created by the first getInstance call; the flags below persist between encodes until a
         * setter changes them.
         */
        private static ControlInfo _instance;
        private boolean playFm;
        private boolean playSong;
        private boolean accCtrl;
        private boolean naviCtrl;
        private boolean warnCtrl;

        public static ControlInfo getInstance() {
            if (_instance == null) _instance = new ControlInfo();
            return _instance;
        }

        public void setPlaySong(boolean plSong) {
            playSong = plSong;
        }

        public void setPlayFm(boolean plfm) {
            playFm = plfm;
        }

        public void setAccCtrl(boolean accctrl) {
            accCtrl = accctrl;
        }

        public void setNaviCtrl(boolean navictrl) {
            naviCtrl = navictrl;
        }

        public void setWarnCtrl(boolean warnctrl) {
            warnCtrl = warnctrl;
        }

        public byte[] encodeCtrlInfo() throws UnsupportedEncodingException {

            byte[] ret = new byte[5];
            int cur = 0;
            int tempData = 0;
            cur = DataStruct.put(ret, HEAD, cur);
            cur = DataStruct.put(ret, (byte) (3), cur);
            cur = DataStruct.put(ret, CTRL_ID, cur);
            // Packs the flags into one byte: playFm 0x10, playSong 0x08, accCtrl 0x04, warnCtrl
            // 0x02, naviCtrl 0x01, with bits 5 to 7 left 0. Example: playSong and naviCtrl on
            // gives 0x09 and the frame F0 03 A2 09 plus the checksum.
            if (playFm) {
                tempData += (1 << 4);
            }
            if (playSong) {
                tempData += (1 << 3);
            }
            if (accCtrl) {
                tempData += (1 << 2);
            }
            if (warnCtrl) {
                tempData += (1 << 1);
            }
            if (naviCtrl) {
                tempData += (1 << 0);
            }

            cur = DataStruct.put(ret, (byte) (tempData), cur);
            // Example with only naviCtrl on: F0 + 03 + A2 + 01 = 406, whose low byte 0x96 becomes
            // the checksum.
            cur = DataStruct.put(ret, checkSum(ret), cur);
            return ret;
        }
    }

    public static class NaviNextRoad {
        private static NaviNextRoad _instance;
        /**
         * Empty until setNextRoad is called; a null name makes encodeNextRoad throw on isEmpty.
         */
        String nextRoad = "";

        public static NaviNextRoad getInstance() {
            if (_instance == null) _instance = new NaviNextRoad();
            return _instance;
        }

        public void setNextRoad(String roadname) {
            nextRoad = roadname;
        }

        /**
         * Same layout as ContactInfo.encodeName but with NAVI_ROAD_ID: head, name bytes + 2, id,
         * name bytes, checksum. Returns null while the road is empty.
         */
        public byte[] encodeNextRoad() throws UnsupportedEncodingException {
            byte[] ret = null;
            if (nextRoad.isEmpty()) {
                return ret;
            } else {
                int cur = 0;
                byte[] byteName = nextRoad.getBytes(CODE);
                int lenName = byteName.length;
                ret = new byte[lenName + 4];
                cur = DataStruct.put(ret, HEAD, cur);
                cur = DataStruct.put(ret, (byte) (lenName + 2), cur);
                cur = DataStruct.put(ret, NAVI_ROAD_ID, cur);
                cur = DataStruct.put(ret, byteName, cur);
                cur = DataStruct.put(ret, checkSum(ret), cur);
                return ret;
            }
        }
    }

    public static class NaviTempRoad {
        private static NaviTempRoad _instance;
        String tempRoad = "";

        public static NaviTempRoad getInstance() {
            if (_instance == null) _instance = new NaviTempRoad();
            return _instance;
        }

        public void setTempRoad(String roadname) {
            tempRoad = roadname;
        }

        /**
         * Identical to encodeNextRoad except for the NAVI_TEMP_ROAD id and the field it reads.
         */
        public byte[] encodeTempRoad() throws UnsupportedEncodingException {
            byte[] ret = null;
            if (tempRoad.isEmpty()) {
                return ret;
            } else {
                int cur = 0;
                byte[] byteName = tempRoad.getBytes(CODE);
                int lenName = byteName.length;
                ret = new byte[lenName + 4];
                cur = DataStruct.put(ret, HEAD, cur);
                cur = DataStruct.put(ret, (byte) (lenName + 2), cur);
                cur = DataStruct.put(ret, NAVI_TEMP_ROAD, cur);
                cur = DataStruct.put(ret, byteName, cur);
                cur = DataStruct.put(ret, checkSum(ret), cur);
                return ret;
            }
        }
    }

    public static class ManeuverInfo {
        private static ManeuverInfo _instance;
        int orientation;
        int distance;

        public static ManeuverInfo getInstance() {
            if (_instance == null) _instance = new ManeuverInfo();
            return _instance;
        }

        public void setOrientation(int ori) {
            orientation = ori;
        }

        public void setDistance(int dis) {
            distance = dis;
        }

        public byte[] encodeManInfo() throws UnsupportedEncodingException {
            // Clamps distance into the two-byte range 0..65535 and stores the clamped value back
            // into the field.
            if (distance > 65535) {
                distance = 65535;
            } else if (distance < 0) {
                distance = 0;
            }
            byte[] ret = null;

            int cur = 0;
            // A fixed 7-byte frame: head, length 5, NAVI_MAN_ID, orientation, distance low byte,
            // distance high byte, checksum.
            ret = new byte[1 + 1 + 1 + 1 + 2 + 1];
            cur = DataStruct.put(ret, HEAD, cur);
            cur = DataStruct.put(ret, (byte) 5, cur);
            cur = DataStruct.put(ret, NAVI_MAN_ID, cur);
            cur = DataStruct.put(ret, (byte) orientation, cur);
            // A little-endian split, so 1000 becomes 232 (0xE8) followed by 3; orientation above
            // is cut to its low 8 bits.
            cur = DataStruct.put(ret, (byte) (distance % 256), cur);
            cur = DataStruct.put(ret, (byte) (distance / 256), cur);
            cur = DataStruct.put(ret, checkSum(ret), cur);
            return ret;
        }
    }

    public static class AssistantInfo {
        private static AssistantInfo _instance;
        int assDistance;
        int assType;
        int spdWarn;

        public static AssistantInfo getInstance() {
            if (_instance == null) _instance = new AssistantInfo();
            return _instance;
        }

        public void setSpdWarn(int spd) {
            spdWarn = spd;
        }

        public void setAssType(int asstp) {
            assType = asstp;
        }

        public void setAssDistance(int assDis) {
            assDistance = assDis;
        }

        public byte[] encodeAssInfo() throws UnsupportedEncodingException {
            if (assDistance > 65535) {
                assDistance = 65535;
            } else if (assDistance < 0) {
                assDistance = 0;
            }
            byte[] ret = null;
            int cur = 0;
            // A fixed 8-byte frame: head, length 6, NAVI_ASS_ID, assType, assDistance low byte
            // then high byte as in ManeuverInfo, spdWarn, checksum. Type and speed are each cut to
            // 8 bits.
            ret = new byte[1 + 1 + 1 + 1 + 2 + 1 + 1];
            cur = DataStruct.put(ret, HEAD, cur);
            cur = DataStruct.put(ret, (byte) 6, cur);
            cur = DataStruct.put(ret, NAVI_ASS_ID, cur);
            cur = DataStruct.put(ret, (byte) assType, cur);
            cur = DataStruct.put(ret, (byte) (assDistance % 256), cur);
            cur = DataStruct.put(ret, (byte) (assDistance / 256), cur);
            cur = DataStruct.put(ret, (byte) spdWarn, cur);
            cur = DataStruct.put(ret, checkSum(ret), cur);
            return ret;
        }
    }

    public static class TimeUpdate {
        private static TimeUpdate _instance;

        public static TimeUpdate getInstance() {
            if (_instance == null) _instance = new TimeUpdate();
            return _instance;
        }

        public byte[] encodeTime() throws UnsupportedEncodingException {
            // Sends the current epoch milliseconds as decimal ASCII digits, which GB2312 encodes
            // at one byte each; a 13-digit value gives a 17-byte frame with length byte 15.
            long tempTime = System.currentTimeMillis();
            String timeStr = String.valueOf(tempTime);
            byte[] ret = null;
            if (timeStr.isEmpty()) {
                return ret;
            } else {
                int cur = 0;
                byte[] byteName = timeStr.getBytes(CODE);
                int lenName = byteName.length;
                ret = new byte[lenName + 4];
                cur = DataStruct.put(ret, HEAD, cur);
                cur = DataStruct.put(ret, (byte) (lenName + 2), cur);
                cur = DataStruct.put(ret, TIME_ID, cur);
                cur = DataStruct.put(ret, byteName, cur);
                cur = DataStruct.put(ret, checkSum(ret), cur);
                return ret;
            }
        }
    }

    public static class StyleChange {
        private static StyleChange _instance;
        private int style = 0;

        public static StyleChange getInstance() {
            if (_instance == null) _instance = new StyleChange();
            return _instance;
        }

        public void setStyle(int sty) {
            style = sty;
        }

        public byte[] encodeStyle() throws UnsupportedEncodingException {
            int cur = 0;
            // A fixed 12-byte frame: head, length 10, STYLE_ID, the style byte, seven zero bytes,
            // checksum.
            byte[] ret = new byte[12];
            cur = DataStruct.put(ret, HEAD, cur);
            cur = DataStruct.put(ret, (byte) (10), cur);
            cur = DataStruct.put(ret, STYLE_ID, cur);
            cur = DataStruct.put(ret, (byte) (style), cur);
            // These zero puts are needed even though the array starts zeroed: they advance cur
            // from 4 to 11, so the checksum lands in the last slot.
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, checkSum(ret), cur);
            return ret;
        }
    }

    public static class AngleControl {
        private static AngleControl _instance;
        /**
         * Static, so every instance shares it; setAngle sets it to true, and nothing in this class
         * sets it back.
         */
        public static boolean isSend = false;
        /**
         * Defaults to 50; only its low 8 bits reach the frame.
         */
        public int angle = 50;

        public static AngleControl getInstance() {
            if (_instance == null) _instance = new AngleControl();
            return _instance;
        }

        public void setAngle(int agl) {
            angle = agl;
            isSend = true;
        }

        /**
         * Same 12-byte layout and padding as encodeStyle, with ANGLE_ID and the angle byte.
         */
        public byte[] encodeAngleInfo() throws UnsupportedEncodingException {
            int cur = 0;
            byte[] ret = new byte[12];
            cur = DataStruct.put(ret, HEAD, cur);
            cur = DataStruct.put(ret, (byte) (10), cur);
            cur = DataStruct.put(ret, ANGLE_ID, cur);
            cur = DataStruct.put(ret, (byte) (angle), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, checkSum(ret), cur);
            return ret;
        }
    }

    public static class LightControl {
        private static LightControl _instance;
        /**
         * Static; it starts at 2 and setLight puts it back to 2, while encodeLightInfo neither
         * reads nor changes it.
         */
        public static int isSend = 2;
        /**
         * Defaults to 10; only its low 8 bits reach the frame.
         */
        public int light = 10;

        public static LightControl getInstance() {
            if (_instance == null) _instance = new LightControl();
            return _instance;
        }

        public void setLight(int lgt) {
            light = lgt;
            isSend = 2;
        }

        /**
         * Same 12-byte layout and padding as encodeStyle, with LIGHT_ID and the light byte.
         */
        public byte[] encodeLightInfo() throws UnsupportedEncodingException {
            int cur = 0;
            byte[] ret = new byte[12];
            cur = DataStruct.put(ret, HEAD, cur);
            cur = DataStruct.put(ret, (byte) (10), cur);
            cur = DataStruct.put(ret, LIGHT_ID, cur);
            cur = DataStruct.put(ret, (byte) (light), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, (byte) (0), cur);
            cur = DataStruct.put(ret, checkSum(ret), cur);
            return ret;
        }
    }

    /**
     * Copies src into dst starting at cur and returns the index just past it, so encoders chain
     * cur from field to field; if dst has too little room, an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    private static int put(byte[] dst, byte[] src, int cur) {
        for (byte b : src) {
            dst[cur] = b;
            ++cur;
        }
        return cur;
    }

    /**
     * The single-byte form of put: writes at cur and returns cur + 1.
     */
    private static int put(byte[] dst, byte src, int cur) {
        dst[cur] = src;
        ++cur;
        return cur;
    }

    // Sum of all bytes except the last one, which holds the checksum itself
    private static byte checkSum(byte[] data) {
        // Bytes are added as signed values, but the low 8 bits match an unsigned sum. For F0 03 A2
        // 01: -16 + 3 - 94 + 1 = -106, and -106 & 0xff = 0x96, the same as 406 & 0xff. The last
        // slot is skipped, so its current value does not matter.
        int sum = 0;
        for (int i = 0; i < data.length - 1; ++i) {
            sum += data[i];
        }
        return (byte) (sum & 0xff);
    }

    /**
     * Reads one byte as an unsigned 0..255 value and returns 0 for an index outside src, so
     * decoders treat a missing length or state byte as zero.
     */
    private static int lengthAt(byte[] src, int index) {
        if (index < 0 || index >= src.length) {
            return 0;
        }
        return src[index] & 0xFF;
    }

    /**
     * Copies src[begin, end) after clamping both ends into the array, so it never throws on
     * bounds. With 5 bytes, slice(4, 9) returns 1 byte, while slice(7, 9), or any end below begin,
     * returns an empty array.
     */
    private static byte[] slice(byte[] src, int begin, int end) {
        int from = Math.max(0, Math.min(begin, src.length));
        int to = Math.max(from, Math.min(end, src.length));
        byte[] ret = new byte[to - from];
        int cur = 0;
        for (int i = from; i < to; ++i) {
            ret[cur] = src[i];
            ++cur;
        }
        return ret;
    }
}
