/*
 * Plays background music and sound effects from .ogg files stored under the app's external files
 * directory. loadSoundData binds a caller-chosen sound number to a file. Effect files are loaded
 * into one of two SoundPools and played by PlaySE. Music files are only recorded in soundMap and
 * later streamed by a CpSoundPlayer that PushBGM creates, with the previous player kept as a sub
 * player that onLoop fades out. A ringer-mode receiver, PauseBGM/RestartBGM and
 * PauseSound/ResumeSound share the flags mIsManner, mIsPaused, mIsGamePaused and mWillResume,
 * which decide whether players are paused, resumed, started or kept silent. The constructor
 * registers the receiver and onDestroy releases everything, so onDestroy must be the last call.
 */
package jp.co.melvinor.android.googleplay.monsterhunter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/*
  MHSound
  
  サウンド再生用。
  BGMとSEの再生、停止。ユーザのボリュームコントロールからのミュート設定。
  BGMのフェードアウト処理など。
 */
public class MHSound {
	private static String LOG_TAG = "MHSound";

	/**
	 * PlaySE passes a priority to SoundPool.play, and that priority decides which stream is
	 * stopped when all of a pool's streams are busy.
	 */
	public static final int SE_STREAM_MAX = 4;	// max concurrent stream of sound effects

	// column indices of bgm_res_tbl
	public static final int BGM_ID = 0;
	public static final int BGM_LOOP_ID = 1;
	public static final int BGM_LOOP_DELAY = 2;

	/**
	 * Each value is the position of the same-named file in sndFile, so the order of these
	 * constants and of sndFile must match exactly. BGM intros and their loop parts come first, 0
	 * to 38.
	 */
	public final static int iphone_mh_b01 = 0;
	public final static int iphone_mh_b01_loop = 1;
	public final static int iphone_mh_b02 = 2;
	public final static int iphone_mh_b02_loop = 3;
	public final static int iphone_mh_b03 = 4;
	public final static int iphone_mh_b04 = 5;
	public final static int iphone_mh_b05 = 6;
	public final static int iphone_mh_b05_loop = 7;
	public final static int iphone_mh_b06 = 8;
	public final static int iphone_mh_b06_loop = 9;
	public final static int iphone_mh_b07 = 10;
	public final static int iphone_mh_b07_loop = 11;
	public final static int iphone_mh_b08 = 12;
	public final static int iphone_mh_b08_loop = 13;
	public final static int iphone_mh_b09 = 14;
	public final static int iphone_mh_b09_loop = 15;
	public final static int iphone_mh_b10 = 16;
	public final static int iphone_mh_b11 = 17;
	public final static int iphone_mh_b11_loop = 18;
	public final static int iphone_mh_b12 = 19;
	public final static int iphone_mh_b13 = 20;
	public final static int iphone_mh_b14 = 21;
	public final static int iphone_mh_b15 = 22;
	public final static int iphone_mh_b16 = 23;
	public final static int iphone_mh_b16_loop = 24;
	public final static int iphone_mh_b17 = 25;
	public final static int iphone_mh_b17_loop = 26;
	public final static int iphone_mh_b18 = 27;
	public final static int iphone_mh_b18_loop = 28;
	public final static int iphone_mh_b19 = 29;
	public final static int iphone_mh_b19_loop = 30;
	public final static int iphone_mh_b20 = 31;
	public final static int iphone_mh_b20_loop = 32;
	public final static int iphone_mh_b21 = 33;
	public final static int iphone_mh_b21_loop = 34;
	public final static int iphone_mh_b22 = 35;
	public final static int iphone_mh_b22_loop = 36;
	public final static int iphone_mh_b23 = 37;
	public final static int iphone_mh_b23_loop = 38;
	/**
	 * SE constants run from 39 to 288 and skip the missing numbers, so the offset drifts: s001 is
	 * 1+38, but s028 is 28+37. Turning an SE number into one of these values goes through
	 * se_res_tbl, which keeps the gaps.
	 */
	public final static int iphone_mh_s001 = 39;
	public final static int iphone_mh_s002 = 40;
	public final static int iphone_mh_s003 = 41;
	public final static int iphone_mh_s004 = 42;
	public final static int iphone_mh_s005 = 43;
	public final static int iphone_mh_s006 = 44;
	public final static int iphone_mh_s007 = 45;
	public final static int iphone_mh_s008 = 46;
	public final static int iphone_mh_s009 = 47;
	public final static int iphone_mh_s010 = 48;
	public final static int iphone_mh_s011 = 49;
	public final static int iphone_mh_s012 = 50;
	public final static int iphone_mh_s013 = 51;
	public final static int iphone_mh_s014 = 52;
	public final static int iphone_mh_s015 = 53;
	public final static int iphone_mh_s016 = 54;
	public final static int iphone_mh_s017 = 55;
	public final static int iphone_mh_s018 = 56;
	public final static int iphone_mh_s019 = 57;
	public final static int iphone_mh_s020 = 58;
	public final static int iphone_mh_s021 = 59;
	public final static int iphone_mh_s022 = 60;
	public final static int iphone_mh_s023 = 61;
	public final static int iphone_mh_s024 = 62;
	public final static int iphone_mh_s025 = 63;
	public final static int iphone_mh_s026 = 64;
	// iphone_mh_s027 does not exist
	public final static int iphone_mh_s028 = 65;
	public final static int iphone_mh_s029 = 66;
	public final static int iphone_mh_s030 = 67;
	public final static int iphone_mh_s031 = 68;
	public final static int iphone_mh_s032 = 69;
	public final static int iphone_mh_s033 = 70;
	public final static int iphone_mh_s034 = 71;
	public final static int iphone_mh_s035 = 72;
	public final static int iphone_mh_s036 = 73;
	public final static int iphone_mh_s037 = 74;
	public final static int iphone_mh_s038 = 75;
	public final static int iphone_mh_s039 = 76;
	public final static int iphone_mh_s040 = 77;
	public final static int iphone_mh_s041 = 78;
	public final static int iphone_mh_s042 = 79;
	// iphone_mh_s043 does not exist
	public final static int iphone_mh_s044 = 80;
	public final static int iphone_mh_s045 = 81;
	public final static int iphone_mh_s046 = 82;
	public final static int iphone_mh_s047 = 83;
	public final static int iphone_mh_s048 = 84;
	public final static int iphone_mh_s049 = 85;
	public final static int iphone_mh_s050 = 86;
	public final static int iphone_mh_s051 = 87;
	public final static int iphone_mh_s052 = 88;
	// iphone_mh_s053 does not exist
	public final static int iphone_mh_s054 = 89;
	// iphone_mh_s055 does not exist
	// iphone_mh_s056 does not exist
	// iphone_mh_s057 does not exist
	// iphone_mh_s058 does not exist
	// iphone_mh_s059 does not exist
	// iphone_mh_s060 does not exist
	// iphone_mh_s061 does not exist
	// iphone_mh_s062 does not exist
	public final static int iphone_mh_s063 = 90;
	public final static int iphone_mh_s064 = 91;
	public final static int iphone_mh_s065 = 92;
	public final static int iphone_mh_s066 = 93;
	public final static int iphone_mh_s067 = 94;
	public final static int iphone_mh_s068 = 95;
	public final static int iphone_mh_s069 = 96;
	public final static int iphone_mh_s070 = 97;
	public final static int iphone_mh_s071 = 98;
	public final static int iphone_mh_s072 = 99;
	public final static int iphone_mh_s073 = 100;
	public final static int iphone_mh_s074 = 101;
	public final static int iphone_mh_s075 = 102;
	public final static int iphone_mh_s076 = 103;
	public final static int iphone_mh_s077 = 104;
	public final static int iphone_mh_s078 = 105;
	public final static int iphone_mh_s079 = 106;
	public final static int iphone_mh_s080 = 107;
	public final static int iphone_mh_s081 = 108;
	public final static int iphone_mh_s082 = 109;
	public final static int iphone_mh_s083 = 110;
	public final static int iphone_mh_s084 = 111;
	public final static int iphone_mh_s085 = 112;
	public final static int iphone_mh_s086 = 113;
	public final static int iphone_mh_s087 = 114;
	public final static int iphone_mh_s088 = 115;
	public final static int iphone_mh_s089 = 116;
	public final static int iphone_mh_s090 = 117;
	public final static int iphone_mh_s091 = 118;
	public final static int iphone_mh_s092 = 119;
	public final static int iphone_mh_s093 = 120;
	public final static int iphone_mh_s094 = 121;
	public final static int iphone_mh_s095 = 122;
	public final static int iphone_mh_s096 = 123;
	public final static int iphone_mh_s097 = 124;
	public final static int iphone_mh_s098 = 125;
	public final static int iphone_mh_s099 = 126;
	public final static int iphone_mh_s100 = 127;
	public final static int iphone_mh_s101 = 128;
	public final static int iphone_mh_s102 = 129;
	public final static int iphone_mh_s103 = 130;
	public final static int iphone_mh_s104 = 131;
	// iphone_mh_s105 does not exist
	public final static int iphone_mh_s106 = 132;
	public final static int iphone_mh_s107 = 133;
	public final static int iphone_mh_s108 = 134;
	public final static int iphone_mh_s109 = 135;
	public final static int iphone_mh_s110 = 136;
	public final static int iphone_mh_s111 = 137;
	public final static int iphone_mh_s112 = 138;
	public final static int iphone_mh_s113 = 139;
	public final static int iphone_mh_s114 = 140;
	public final static int iphone_mh_s115 = 141;
	public final static int iphone_mh_s116 = 142;
	// iphone_mh_s117 does not exist
	public final static int iphone_mh_s118 = 143;
	public final static int iphone_mh_s119 = 144;
	public final static int iphone_mh_s120 = 145;
	public final static int iphone_mh_s121 = 146;
	public final static int iphone_mh_s122 = 147;
	public final static int iphone_mh_s123 = 148;
	public final static int iphone_mh_s124 = 149;
	public final static int iphone_mh_s125 = 150;
	public final static int iphone_mh_s126 = 151;
	public final static int iphone_mh_s127 = 152;
	public final static int iphone_mh_s128 = 153;
	public final static int iphone_mh_s129 = 154;
	public final static int iphone_mh_s130 = 155;
	public final static int iphone_mh_s131 = 156;
	public final static int iphone_mh_s132 = 157;
	public final static int iphone_mh_s133 = 158;
	public final static int iphone_mh_s134 = 159;
	public final static int iphone_mh_s135 = 160;
	public final static int iphone_mh_s136 = 161;
	public final static int iphone_mh_s137 = 162;
	public final static int iphone_mh_s138 = 163;
	public final static int iphone_mh_s139 = 164;
	public final static int iphone_mh_s140 = 165;
	public final static int iphone_mh_s141 = 166;
	public final static int iphone_mh_s142 = 167;
	public final static int iphone_mh_s143 = 168;
	public final static int iphone_mh_s144 = 169;
	public final static int iphone_mh_s145 = 170;
	public final static int iphone_mh_s146 = 171;
	public final static int iphone_mh_s147 = 172;
	public final static int iphone_mh_s148 = 173;
	public final static int iphone_mh_s149 = 174;
	public final static int iphone_mh_s150 = 175;
	public final static int iphone_mh_s151 = 176;
	public final static int iphone_mh_s152 = 177;
	public final static int iphone_mh_s153 = 178;
	public final static int iphone_mh_s154 = 179;
	public final static int iphone_mh_s155 = 180;
	// iphone_mh_s156 does not exist
	public final static int iphone_mh_s157 = 181;
	public final static int iphone_mh_s158 = 182;
	public final static int iphone_mh_s159 = 183;
	public final static int iphone_mh_s160 = 184;
	// iphone_mh_s161 does not exist
	// iphone_mh_s162 does not exist
	public final static int iphone_mh_s163 = 185;
	public final static int iphone_mh_s164 = 186;
	public final static int iphone_mh_s165 = 187;
	public final static int iphone_mh_s166 = 188;
	public final static int iphone_mh_s167 = 189;
	public final static int iphone_mh_s168 = 190;
	public final static int iphone_mh_s169 = 191;
	public final static int iphone_mh_s170 = 192;
	public final static int iphone_mh_s171 = 193;
	public final static int iphone_mh_s172 = 194;
	public final static int iphone_mh_s173 = 195;
	public final static int iphone_mh_s174 = 196;
	public final static int iphone_mh_s175 = 197;
	public final static int iphone_mh_s176 = 198;
	public final static int iphone_mh_s177 = 199;
	public final static int iphone_mh_s178 = 200;
	// iphone_mh_s179 does not exist
	public final static int iphone_mh_s180 = 201;
	public final static int iphone_mh_s181 = 202;
	public final static int iphone_mh_s182 = 203;
	public final static int iphone_mh_s183 = 204;
	public final static int iphone_mh_s184 = 205;
	public final static int iphone_mh_s185 = 206;
	public final static int iphone_mh_s186 = 207;
	// iphone_mh_s187 does not exist
	public final static int iphone_mh_s188 = 208;
	// iphone_mh_s189 does not exist
	public final static int iphone_mh_s190 = 209;
	public final static int iphone_mh_s191 = 210;
	public final static int iphone_mh_s192 = 211;
	public final static int iphone_mh_s193 = 212;
	public final static int iphone_mh_s194 = 213;
	public final static int iphone_mh_s195 = 214;
	public final static int iphone_mh_s196 = 215;
	public final static int iphone_mh_s197 = 216;
	public final static int iphone_mh_s198 = 217;
	public final static int iphone_mh_s199 = 218;
	public final static int iphone_mh_s200 = 219;
	public final static int iphone_mh_s201 = 220;
	public final static int iphone_mh_s202 = 221;
	public final static int iphone_mh_s203 = 222;
	public final static int iphone_mh_s204 = 223;
	public final static int iphone_mh_s205 = 224;
	public final static int iphone_mh_s206 = 225;
	public final static int iphone_mh_s207 = 226;
	public final static int iphone_mh_s208 = 227;
	public final static int iphone_mh_s209 = 228;
	public final static int iphone_mh_s210 = 229;
	public final static int iphone_mh_s211 = 230;
	// iphone_mh_s212 does not exist
	public final static int iphone_mh_s213 = 231;
	public final static int iphone_mh_s214 = 232;
	public final static int iphone_mh_s215 = 233;
	// iphone_mh_s216 does not exist
	public final static int iphone_mh_s217 = 234;
	public final static int iphone_mh_s218 = 235;
	public final static int iphone_mh_s219 = 236;
	public final static int iphone_mh_s220 = 237;
	// iphone_mh_s221 does not exist
	public final static int iphone_mh_s222 = 238;
	public final static int iphone_mh_s223 = 239;
	public final static int iphone_mh_s224 = 240;
	public final static int iphone_mh_s225 = 241;
	public final static int iphone_mh_s226 = 242;
	// iphone_mh_s227 does not exist
	public final static int iphone_mh_s228 = 243;
	public final static int iphone_mh_s229 = 244;
	public final static int iphone_mh_s230 = 245;
	public final static int iphone_mh_s231 = 246;
	public final static int iphone_mh_s232 = 247;
	public final static int iphone_mh_s233 = 248;
	public final static int iphone_mh_s234 = 249;
	public final static int iphone_mh_s235 = 250;
	public final static int iphone_mh_s236 = 251;
	public final static int iphone_mh_s237 = 252;
	public final static int iphone_mh_s238 = 253;
	public final static int iphone_mh_s239 = 254;
	public final static int iphone_mh_s240 = 255;
	// iphone_mh_s241 does not exist
	public final static int iphone_mh_s242 = 256;
	public final static int iphone_mh_s243 = 257;
	public final static int iphone_mh_s244 = 258;
	public final static int iphone_mh_s245 = 259;
	public final static int iphone_mh_s246 = 260;
	public final static int iphone_mh_s247 = 261;
	public final static int iphone_mh_s248 = 262;
	public final static int iphone_mh_s249 = 263;
	public final static int iphone_mh_s250 = 264;
	public final static int iphone_mh_s251 = 265;
	public final static int iphone_mh_s252 = 266;
	public final static int iphone_mh_s253 = 267;
	public final static int iphone_mh_s254 = 268;
	public final static int iphone_mh_s255 = 269;
	public final static int iphone_mh_s256 = 270;
	public final static int iphone_mh_s257 = 271;
	public final static int iphone_mh_s258 = 272;
	public final static int iphone_mh_s259 = 273;
	public final static int iphone_mh_s260 = 274;
	public final static int iphone_mh_s261 = 275;
	public final static int iphone_mh_s262 = 276;
	public final static int iphone_mh_s263 = 277;
	public final static int iphone_mh_s264 = 278;
	public final static int iphone_mh_s265 = 279;
	// iphone_mh_s266 does not exist
	public final static int iphone_mh_s267 = 280;
	public final static int iphone_mh_s268 = 281;
	public final static int iphone_mh_s269 = 282;
	public final static int iphone_mh_s270 = 283;
	public final static int iphone_mh_s271 = 284;
	public final static int iphone_mh_s272 = 285;
	public final static int iphone_mh_s273 = 286;
	public final static int iphone_mh_s274 = 287;
	public final static int iphone_mh_s275 = 288;

	/**
	 * Indexed by the constants above, 289 entries from 0 to 288. GetFilePath appends the chosen
	 * entry to the raw data directory, so inserting or removing a name shifts every later
	 * constant.
	 */
	private static final String[] sndFile = {
		"iphone_mh_b01.ogg",		// index 0
		"iphone_mh_b01_loop.ogg",
		"iphone_mh_b02.ogg",
		"iphone_mh_b02_loop.ogg",
		"iphone_mh_b03.ogg",
		"iphone_mh_b04.ogg",
		"iphone_mh_b05.ogg",		// index 6
		"iphone_mh_b05_loop.ogg",
		"iphone_mh_b06.ogg",
		"iphone_mh_b06_loop.ogg",
		"iphone_mh_b07.ogg",		// index 10
		"iphone_mh_b07_loop.ogg",
		"iphone_mh_b08.ogg",
		"iphone_mh_b08_loop.ogg",
		"iphone_mh_b09.ogg",
		"iphone_mh_b09_loop.ogg",	// index 15
		"iphone_mh_b10.ogg",
		"iphone_mh_b11.ogg",
		"iphone_mh_b11_loop.ogg",
		"iphone_mh_b12.ogg",		
		"iphone_mh_b13.ogg",		// index 20
		"iphone_mh_b14.ogg",
		"iphone_mh_b15.ogg",
		"iphone_mh_b16.ogg",
		"iphone_mh_b16_loop.ogg",
		"iphone_mh_b17.ogg",		// index 25
		"iphone_mh_b17_loop.ogg",
		"iphone_mh_b18.ogg",
		"iphone_mh_b18_loop.ogg",
		"iphone_mh_b19.ogg",
		"iphone_mh_b19_loop.ogg",	// index 30
		"iphone_mh_b20.ogg",
		"iphone_mh_b20_loop.ogg",
		"iphone_mh_b21.ogg",
		"iphone_mh_b21_loop.ogg",	// index 34
		"iphone_mh_b22.ogg",
		"iphone_mh_b22_loop.ogg",
		"iphone_mh_b23.ogg",
		"iphone_mh_b23_loop.ogg",
		"iphone_mh_s001.ogg",		// index 39
		"iphone_mh_s002.ogg",
		"iphone_mh_s003.ogg",
		"iphone_mh_s004.ogg",
		"iphone_mh_s005.ogg",
		"iphone_mh_s006.ogg",
		"iphone_mh_s007.ogg",
		"iphone_mh_s008.ogg",
		"iphone_mh_s009.ogg",
		"iphone_mh_s010.ogg",
		"iphone_mh_s011.ogg",
		"iphone_mh_s012.ogg",
		"iphone_mh_s013.ogg",
		"iphone_mh_s014.ogg",
		"iphone_mh_s015.ogg",
		"iphone_mh_s016.ogg",
		"iphone_mh_s017.ogg",
		"iphone_mh_s018.ogg",
		"iphone_mh_s019.ogg",
		"iphone_mh_s020.ogg",
		"iphone_mh_s021.ogg",
		"iphone_mh_s022.ogg",
		"iphone_mh_s023.ogg",
		"iphone_mh_s024.ogg",
		"iphone_mh_s025.ogg",
		"iphone_mh_s026.ogg",
		"iphone_mh_s028.ogg",
		"iphone_mh_s029.ogg",
		"iphone_mh_s030.ogg",
		"iphone_mh_s031.ogg",
		"iphone_mh_s032.ogg",
		"iphone_mh_s033.ogg",
		"iphone_mh_s034.ogg",
		"iphone_mh_s035.ogg",
		"iphone_mh_s036.ogg",
		"iphone_mh_s037.ogg",
		"iphone_mh_s038.ogg",
		"iphone_mh_s039.ogg",
		"iphone_mh_s040.ogg",
		"iphone_mh_s041.ogg",
		"iphone_mh_s042.ogg",
		"iphone_mh_s044.ogg",
		"iphone_mh_s045.ogg",
		"iphone_mh_s046.ogg",
		"iphone_mh_s047.ogg",
		"iphone_mh_s048.ogg",
		"iphone_mh_s049.ogg",
		"iphone_mh_s050.ogg",
		"iphone_mh_s051.ogg",
		"iphone_mh_s052.ogg",
		"iphone_mh_s054.ogg",
		"iphone_mh_s063.ogg",
		"iphone_mh_s064.ogg",
		"iphone_mh_s065.ogg",
		"iphone_mh_s066.ogg",
		"iphone_mh_s067.ogg",
		"iphone_mh_s068.ogg",
		"iphone_mh_s069.ogg",
		"iphone_mh_s070.ogg",
		"iphone_mh_s071.ogg",
		"iphone_mh_s072.ogg",
		"iphone_mh_s073.ogg",
		"iphone_mh_s074.ogg",
		"iphone_mh_s075.ogg",
		"iphone_mh_s076.ogg",
		"iphone_mh_s077.ogg",
		"iphone_mh_s078.ogg",
		"iphone_mh_s079.ogg",
		"iphone_mh_s080.ogg",
		"iphone_mh_s081.ogg",
		"iphone_mh_s082.ogg",
		"iphone_mh_s083.ogg",
		"iphone_mh_s084.ogg",
		"iphone_mh_s085.ogg",
		"iphone_mh_s086.ogg",
		"iphone_mh_s087.ogg",
		"iphone_mh_s088.ogg",
		"iphone_mh_s089.ogg",
		"iphone_mh_s090.ogg",
		"iphone_mh_s091.ogg",
		"iphone_mh_s092.ogg",
		"iphone_mh_s093.ogg",
		"iphone_mh_s094.ogg",
		"iphone_mh_s095.ogg",
		"iphone_mh_s096.ogg",
		"iphone_mh_s097.ogg",
		"iphone_mh_s098.ogg",
		"iphone_mh_s099.ogg",
		"iphone_mh_s100.ogg",
		"iphone_mh_s101.ogg",
		"iphone_mh_s102.ogg",
		"iphone_mh_s103.ogg",
		"iphone_mh_s104.ogg",
		"iphone_mh_s106.ogg",
		"iphone_mh_s107.ogg",
		"iphone_mh_s108.ogg",
		"iphone_mh_s109.ogg",
		"iphone_mh_s110.ogg",
		"iphone_mh_s111.ogg",
		"iphone_mh_s112.ogg",
		"iphone_mh_s113.ogg",
		"iphone_mh_s114.ogg",
		"iphone_mh_s115.ogg",
		"iphone_mh_s116.ogg",
		"iphone_mh_s118.ogg",
		"iphone_mh_s119.ogg",
		"iphone_mh_s120.ogg",
		"iphone_mh_s121.ogg",
		"iphone_mh_s122.ogg",
		"iphone_mh_s123.ogg",
		"iphone_mh_s124.ogg",
		"iphone_mh_s125.ogg",
		"iphone_mh_s126.ogg",
		"iphone_mh_s127.ogg",
		"iphone_mh_s128.ogg",
		"iphone_mh_s129.ogg",
		"iphone_mh_s130.ogg",
		"iphone_mh_s131.ogg",
		"iphone_mh_s132.ogg",
		"iphone_mh_s133.ogg",
		"iphone_mh_s134.ogg",
		"iphone_mh_s135.ogg",
		"iphone_mh_s136.ogg",
		"iphone_mh_s137.ogg",
		"iphone_mh_s138.ogg",
		"iphone_mh_s139.ogg",
		"iphone_mh_s140.ogg",
		"iphone_mh_s141.ogg",
		"iphone_mh_s142.ogg",
		"iphone_mh_s143.ogg",
		"iphone_mh_s144.ogg",
		"iphone_mh_s145.ogg",
		"iphone_mh_s146.ogg",
		"iphone_mh_s147.ogg",
		"iphone_mh_s148.ogg",
		"iphone_mh_s149.ogg",
		"iphone_mh_s150.ogg",
		"iphone_mh_s151.ogg",
		"iphone_mh_s152.ogg",
		"iphone_mh_s153.ogg",
		"iphone_mh_s154.ogg",
		"iphone_mh_s155.ogg",
		"iphone_mh_s157.ogg",
		"iphone_mh_s158.ogg",
		"iphone_mh_s159.ogg",
		"iphone_mh_s160.ogg",
		"iphone_mh_s163.ogg",
		"iphone_mh_s164.ogg",
		"iphone_mh_s165.ogg",
		"iphone_mh_s166.ogg",
		"iphone_mh_s167.ogg",
		"iphone_mh_s168.ogg",
		"iphone_mh_s169.ogg",
		"iphone_mh_s170.ogg",
		"iphone_mh_s171.ogg",
		"iphone_mh_s172.ogg",
		"iphone_mh_s173.ogg",
		"iphone_mh_s174.ogg",
		"iphone_mh_s175.ogg",
		"iphone_mh_s176.ogg",
		"iphone_mh_s177.ogg",
		"iphone_mh_s178.ogg",
		"iphone_mh_s180.ogg",
		"iphone_mh_s181.ogg",
		"iphone_mh_s182.ogg",
		"iphone_mh_s183.ogg",
		"iphone_mh_s184.ogg",
		"iphone_mh_s185.ogg",
		"iphone_mh_s186.ogg",
		"iphone_mh_s188.ogg",
		"iphone_mh_s190.ogg",
		"iphone_mh_s191.ogg",
		"iphone_mh_s192.ogg",
		"iphone_mh_s193.ogg",
		"iphone_mh_s194.ogg",
		"iphone_mh_s195.ogg",
		"iphone_mh_s196.ogg",
		"iphone_mh_s197.ogg",
		"iphone_mh_s198.ogg",
		"iphone_mh_s199.ogg",
		"iphone_mh_s200.ogg",
		"iphone_mh_s201.ogg",
		"iphone_mh_s202.ogg",
		"iphone_mh_s203.ogg",
		"iphone_mh_s204.ogg",
		"iphone_mh_s205.ogg",
		"iphone_mh_s206.ogg",
		"iphone_mh_s207.ogg",
		"iphone_mh_s208.ogg",
		"iphone_mh_s209.ogg",
		"iphone_mh_s210.ogg",
		"iphone_mh_s211.ogg",
		"iphone_mh_s213.ogg",
		"iphone_mh_s214.ogg",
		"iphone_mh_s215.ogg",
		"iphone_mh_s217.ogg",
		"iphone_mh_s218.ogg",
		"iphone_mh_s219.ogg",
		"iphone_mh_s220.ogg",
		"iphone_mh_s222.ogg",
		"iphone_mh_s223.ogg",
		"iphone_mh_s224.ogg",
		"iphone_mh_s225.ogg",
		"iphone_mh_s226.ogg",
		"iphone_mh_s228.ogg",
		"iphone_mh_s229.ogg",
		"iphone_mh_s230.ogg",
		"iphone_mh_s231.ogg",
		"iphone_mh_s232.ogg",
		"iphone_mh_s233.ogg",
		"iphone_mh_s234.ogg",
		"iphone_mh_s235.ogg",
		"iphone_mh_s236.ogg",
		"iphone_mh_s237.ogg",
		"iphone_mh_s238.ogg",
		"iphone_mh_s239.ogg",
		"iphone_mh_s240.ogg",
		"iphone_mh_s242.ogg",
		"iphone_mh_s243.ogg",
		"iphone_mh_s244.ogg",
		"iphone_mh_s245.ogg",
		"iphone_mh_s246.ogg",
		"iphone_mh_s247.ogg",
		"iphone_mh_s248.ogg",
		"iphone_mh_s249.ogg",
		"iphone_mh_s250.ogg",
		"iphone_mh_s251.ogg",
		"iphone_mh_s252.ogg",
		"iphone_mh_s253.ogg",
		"iphone_mh_s254.ogg",
		"iphone_mh_s255.ogg",
		"iphone_mh_s256.ogg",
		"iphone_mh_s257.ogg",
		"iphone_mh_s258.ogg",
		"iphone_mh_s259.ogg",
		"iphone_mh_s260.ogg",
		"iphone_mh_s261.ogg",
		"iphone_mh_s262.ogg",
		"iphone_mh_s263.ogg",
		"iphone_mh_s264.ogg",
		"iphone_mh_s265.ogg",
		"iphone_mh_s267.ogg",
		"iphone_mh_s268.ogg",
		"iphone_mh_s269.ogg",
		"iphone_mh_s270.ogg",
		"iphone_mh_s271.ogg",
		"iphone_mh_s272.ogg",
		"iphone_mh_s273.ogg",
		"iphone_mh_s274.ogg",
		"iphone_mh_s275.ogg"
	};

	/**
	 * The number of SoundPools and their maps. Every md argument below must be 0 or 1, or the
	 * array access throws.
	 */
	private static int MAX_MANAGEMENT_ID = 2;

	private Activity activity;
	/**
	 * The current music, created by PushBGM and started unless vibrate mode is on.
	 */
	private CpSoundPlayer mBasePlayer = null;
	/**
	 * The previous music after PushBGM replaces it. onLoop lowers its volume until it reaches 0
	 * and then releases it. Only one fading player exists at a time.
	 */
	private CpSoundPlayer mSubPlayer = null;
	/**
	 * Maps a caller's sound number to a sndFile index, for music and for SEs re-registered in
	 * loadSoundData. PushBGM looks numbers up here. It is shared by both management ids.
	 */
	private HashMap<Integer, Integer> soundMap = null;

	/**
	 * Volume units removed from the sub player on each onLoop call.
	 */
	public static final int BGM_FADE_SPEED = 4;
	/**
	 * Player volume for a float volume of 1.0. Float volumes from SetBGM and setMasterVolume are
	 * scaled by it and truncated to int.
	 */
	public static final int BGM_VOLUME_MAX = 50;

	/**
	 * One pool per management id, so one group of effects can be released with unloadSoundData(md)
	 * without touching the other.
	 */
	private SoundPool mSoundPools[] = new SoundPool[MAX_MANAGEMENT_ID];
	/**
	 * Per pool, maps the caller's sound number to the sample id returned by SoundPool.load. PlaySE
	 * and unloadSoundData read it.
	 */
	private HashMap<Integer, Integer>[] mSoundPoolMaps = new HashMap[MAX_MANAGEMENT_ID];

	/**
	 * Last music number passed to SetBGM, or -1 after a request with zero or negative volume.
	 */
	private int m_iNumBGM = -1;
	/**
	 * Float volume from SetBGM, scaled by BGM_VOLUME_MAX in PushBGM.
	 */
	private float m_fVolBGM = 0.0f;
    private int m_iLoopBGM = 0;  // BGM: 0=ワンショット、1=ループ再生

	/**
	 * Last SE number passed to SetSE, recorded even when nothing was played.
	 */
	private int m_iNumSE = -1;

	/**
	 * True while the ringer is in vibrate mode. It is written from the broadcast receiver and read
	 * by PlaySE, which takes no lock.
	 */
	private volatile boolean mIsManner;
	private boolean mIsPaused;		// applications activity is paused, music paused
	private boolean mIsGamePaused;	// menu or window paused
	/**
	 * Set to true by PauseBGM only when it really paused the players and pools. RestartBGM then
	 * resumes them instead of starting the base player with play.
	 */
	private boolean mWillResume;	// music should be resumed

	/**
	 * Creates both SoundPools and maps, then registers the ringer-mode receiver. onDestroy is the
	 * matching unregister, and the activity must stay valid until then.
	 */
	public MHSound(Activity activity) {
		super();
		this.activity = activity;
		mBasePlayer = null;
		mSubPlayer = null;

		// Each pool allows SE_STREAM_MAX simultaneous streams on the music stream. The last
		// argument is the sample-rate converter quality, here 0.
		for(int i = 0; i < MAX_MANAGEMENT_ID; i++) {
			mSoundPools[i] = new SoundPool(MHSound.SE_STREAM_MAX, AudioManager.STREAM_MUSIC, 0);
			mSoundPoolMaps[i] = new HashMap<Integer, Integer>();
		}
		soundMap = new HashMap<Integer, Integer>();

		IntentFilter fil = new IntentFilter();
		fil.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		// From here on, ringer changes toggle mIsManner and stop or start the base player.
		activity.registerReceiver(broadcastReceiver, fil);

		mIsPaused = false;
		mIsGamePaused = false;
		mWillResume = false;
	}

	/**
	 * Each call lowers the sub player by BGM_FADE_SPEED. From full volume 50 it reaches 0 on the
	 * 13th call (50, 46, …, 2, 0), and is then stopped and released. The base player is never
	 * touched, and with no sub player the call does nothing.
	 */
	public synchronized void onLoop() {
		if(mSubPlayer != null) {
			// Math.max clamps at 0, so the equality check below always catches the end of the
			// fade, even when the volume is not a multiple of 4.
			mSubPlayer.setVolume(Math.max(0, mSubPlayer.getVolume() - BGM_FADE_SPEED));
			if(mSubPlayer.getVolume() == 0) {
				mSubPlayer.stop();
				mSubPlayer.dispose();
				mSubPlayer = null;
			}
		}
	}

	/**
	 * Stops and releases both players and both pools, then nulls the maps and unregisters the
	 * receiver. The other methods read these fields without null checks, so nothing may be called
	 * on this object afterwards.
	 */
	public synchronized void onDestroy() {
		if(mBasePlayer != null) {
			mBasePlayer.stop();
			mBasePlayer.dispose();
			mBasePlayer = null;
		}
		if(mSubPlayer != null) {
			mSubPlayer.stop();
			mSubPlayer.dispose();
			mSubPlayer = null;
		}
		for(int i = 0; i < MAX_MANAGEMENT_ID; i++) {
			if (mSoundPools[i] != null) {
				mSoundPools[i].release();
				mSoundPools[i] = null;
			}
			if(mSoundPoolMaps[i] != null) {
				mSoundPoolMaps[i].clear();
				mSoundPoolMaps[i] = null;
			}
		}
		if (soundMap != null) {
			soundMap.clear();
			soundMap = null;
		}
		// The receiver was registered in the constructor. A second onDestroy would make
		// unregisterReceiver throw IllegalArgumentException.
		activity.unregisterReceiver(broadcastReceiver);
	}

	/**
	 * resid is a sndFile index, not a caller's sound number. For example, resid 39 gives the
	 * external files path plus "/data/monhun/raw/iphone_mh_s001.ogg". A resid outside 0 to 288
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public String GetFilePath(int resid) {
		return activity.getExternalFilesDir(null).getPath() + "/data/monhun/raw/" + sndFile[resid];
	}

	/**
	 * Returns the last number passed to SetBGM. It is -1 before any call and after a request with
	 * zero or negative volume.
	 */
	public int GetNumBGM() { return m_iNumBGM; }
	
	/**
	 * Returns the last number passed to SetSE, whether or not it played.
	 */
	public int GetNumSE() { return m_iNumSE; }
	
    // loop: 0=ワンショット、1=ループ再生
	public void SetBGM(int bgmno, float volume, int loop, boolean push) {
		// PushBGM reads m_fVolBGM and m_iLoopBGM, so these must be set before it runs.
		m_iNumBGM = bgmno;
		// Stored as a float and only scaled to the player's 0 to 50 range inside PushBGM.
		m_fVolBGM = volume;
		m_iLoopBGM = loop;
		
		// A zero or negative volume cancels the request. PushBGM(-1) finds no soundMap entry
		// unless something was loaded under -1, so no new player is created.
		if( volume <= 0.0f ) {
			m_iNumBGM = -1;
			m_iLoopBGM = 0;
		}
		// With push false, both players are stopped first and nothing is left to fade. With push
		// true, the current music stays and PushBGM moves it into the sub player to fade out. For
		// example, SetBGM(n, 0, 0, false) silences all music, while SetBGM(n, 0, 0, true) leaves
		// the current music playing untouched.
		if(push == false) {
			StopBGM();
		}
		PushBGM(m_iNumBGM);
	}

	// loop : not used
	public void SetSE(int seno, float vol, int priority, int loop) {
		// Recorded before the volume check, so GetNumSE also reports requests that were skipped.
		m_iNumSE = seno;
		if(vol <= 0)
			return;
		// vol is passed to both stereo channels unchanged. The priority decides which stream the
		// pool drops when all of its streams are busy.
		PlaySE(seno, vol , priority);
	}

	/**
	 * idx is a number registered with loadSoundData, and unknown numbers are ignored. The entry's
	 * sndFile index is looked up in bgm_res_tbl to find a loop part. The current base player is
	 * demoted to the fading sub player, and a new player is built from the file path, given its
	 * volume, and started unless vibrate mode is on.
	 */
	public synchronized void PushBGM(int idx) {
		if(soundMap.containsKey(idx)) {
			int bgm = soundMap.get(idx);
			int loopbgm = -1;
			int loopdelay = 0;
			// The loop part is used only when SetBGM asked for looping. The scan compares intro
			// indices in column BGM_ID. Rows without a loop part leave loopbgm at -1: for example,
			// b03 with loop 1 falls to the single-file player with its loop flag set.
			if (m_iLoopBGM == 1) {
			    for( int i=0; i<bgm_res_tbl.length; i++ ) {
					if( bgm_res_tbl[i][BGM_ID] == bgm ) {
						loopbgm = bgm_res_tbl[i][BGM_LOOP_ID];
						loopdelay = bgm_res_tbl[i][BGM_LOOP_DELAY];
					}
			    }
			}

			// the previous BGM becomes the fading sub player
			if(mBasePlayer != null) {
				// An older sub player that is still fading is cut off at once rather than faded,
				// so at most two players ever exist.
				if(mSubPlayer != null) {
					mSubPlayer.stop();
					mSubPlayer.dispose();
				}
				mSubPlayer = mBasePlayer;
			}

			// A single-file player is used for one-shot music and for looping music without a
			// separate loop part. Its second argument is true only for looping.
			if (loopbgm == -1) {
				mBasePlayer = CpSoundPlayer.getCpSoundPlayerFile(GetFilePath(bgm), m_iLoopBGM==1);
			} else {
                // Gets the intro path, the loop-part path and the row's delay column, passed on
                // unchanged.
                mBasePlayer = CpSoundPlayer2.getCpSoundPlayer2File(
                		GetFilePath(bgm), GetFilePath(loopbgm), loopdelay);
			}
			// For example, a SetBGM volume of 0.5 gives (int)(50*0.5) = 25, and 1.0 gives 50.
			mBasePlayer.setVolume((int)(BGM_VOLUME_MAX*m_fVolBGM));
			// In vibrate mode the player is built and its volume set but it is not started. The
			// receiver calls play on it when the ringer leaves vibrate mode while not paused.
			if(mIsManner == false) {
				mBasePlayer.play();
			}
		}
	}

	/**
	 * Ends a pause begun by PauseBGM. Depending on mIsManner and on what PauseBGM did, it resumes
	 * the players and pools, starts the base player, or calls stopOnPause on it. It must be paired
	 * with a preceding PauseBGM, because it clears mIsPaused.
	 */
	public synchronized void RestartBGM() {
		// Refused while PauseSound is in effect, so only ResumeSound can end that pause. It is
		// also a no-op when nothing is paused, which makes repeated calls harmless.
		if(mIsGamePaused == true || mIsPaused == false)
			return;

		mIsPaused = false;
		
		if(mIsManner == false) {
			// The players and pools were paused, so they continue from where they stopped,
			// including effects held by autoPause.
			if(mWillResume == true) {
				if(mBasePlayer != null) {
					mBasePlayer.resume();
				}
				if (mSubPlayer != null) {
					mSubPlayer.resume();
				}
				for(int i = 0; i < MAX_MANAGEMENT_ID; i++) {
					if (mSoundPools[i] != null) {
						mSoundPools[i].autoResume();
					}
				}
			}
			else {
				// PauseBGM ran in vibrate mode and paused nothing, since the receiver had already
				// stopped the base player. It is therefore started with play, and the sub player
				// and pools are left alone.
				if(mBasePlayer != null) {
					mBasePlayer.play();
				}
			}
		}
		else {
			// Vibrate mode was switched on during the pause, and the receiver skipped the players
			// because mIsPaused was set. The base player gets stopOnPause instead of resuming, and
			// the sub player stays paused.
			if(mWillResume == true) {
				if(mBasePlayer != null) {
					mBasePlayer.stopOnPause();
				}
			}
		}
		return;
	}

	/**
	 * Stops and releases both players without a fade. m_iNumBGM and soundMap are kept, so the same
	 * number can be pushed again.
	 */
	public synchronized void StopBGM() {
		if(mBasePlayer != null) {
			mBasePlayer.stop();
			mBasePlayer.dispose();
			mBasePlayer = null;
		}
		if(mSubPlayer != null) {
			mSubPlayer.stop();
			mSubPlayer.dispose();
			mSubPlayer = null;
		}
	}

	/**
	 * Pauses the players and every pool stream. mIsPaused makes it idempotent, so a second call
	 * from PauseSound or the activity returns early and cannot overwrite mWillResume.
	 */
	public synchronized void PauseBGM() {
		if(mIsPaused == true) {
			return;
		}
		
		mIsPaused = true;

		if(mIsManner == false) {
			mWillResume = true;

			if(mBasePlayer != null) {
				mBasePlayer.pause();
			}
			if(mSubPlayer != null) {
				mSubPlayer.pause();
			}
			// autoPause pauses every active stream of the pool, including effects still sounding.
			// RestartBGM's autoResume continues them.
			for(int i = 0; i < MAX_MANAGEMENT_ID; i++) {
				if(mSoundPools[i] != null) {
					mSoundPools[i].autoPause();
				}
			}
		}
		else {
			// Nothing is playing in vibrate mode, so RestartBGM will start the base player with
			// play rather than resume.
			mWillResume = false;
		}

		return;
	}

	/**
	 * Pool 0 is searched before pool 1, so when the same idx is loaded under both ids, pool 0's
	 * sample plays. An idx loaded in neither pool is silently ignored.
	 */
	public void PlaySE(int idx, float vol, int priority) {
		for(int i = 0; i < MAX_MANAGEMENT_ID; i++) {
			Integer ii = mSoundPoolMaps[i].get(idx);
			if(ii == null)
				continue;
			int id = ii;
			// In vibrate mode the break below still runs, so the effect is skipped rather than
			// looked up in the other pool.
			if(mIsManner == false) {
				// Left and right volume are both vol, loop 0 plays once, and rate 1.0 keeps the
				// original pitch.
				mSoundPools[i].play(id, vol, vol, priority, 0, 1.0f);
			}
			break;
		}
	}
	
	// ファイル名の11文字目が 'b' なら BGM
	private boolean isBgmName( String filename )
	{
		// In "iphone_mh_b05" the character at index 10 is 'b', and in SE names it is 's'. A name
		// shorter than 11 characters throws StringIndexOutOfBoundsException.
		return filename.charAt(10) == 'b';
	}
	/**
	 * Turns a file name without extension into a sndFile index. The digits after index 10 are a
	 * 1-based number into bgm_res_tbl, taking the intro column, or into se_res_tbl.
	 */
	private int name2resid( String filename )
	{
		// The name must end with the number and no extension, or parseInt throws
		// NumberFormatException. For example, "iphone_mh_s028" gives 28.
		int			i = Integer.parseInt( filename.substring(11) );
		// Number 28 reads se_res_tbl[27], which is 65. A number of 0, or one beyond 23 for music
		// or 275 for SEs, throws ArrayIndexOutOfBoundsException. SE numbers without a file return
		// -1.
		return isBgmName(filename) ? bgm_res_tbl[i-1][BGM_ID] : se_res_tbl[i-1];
	}
	
	// { 先頭部分, ループ部分(-1=なし), ループ遅延 }
    private static final int[][] bgm_res_tbl = {
	{ iphone_mh_b01,	iphone_mh_b01_loop,	20 },
	{ iphone_mh_b02,	iphone_mh_b02_loop,	80 },
	{ iphone_mh_b03,	-1,					0 },
	{ iphone_mh_b04,	-1,					0 },
	{ iphone_mh_b05,	iphone_mh_b05_loop,	60 },

	{ iphone_mh_b06,	iphone_mh_b06_loop,	20 },
	{ iphone_mh_b07,	iphone_mh_b07_loop,	0 },

	{ iphone_mh_b08,	iphone_mh_b08_loop,	40 },
	{ iphone_mh_b09,	iphone_mh_b09_loop,	20 },
	{ iphone_mh_b10,	-1,					0 },
	{ iphone_mh_b11,	iphone_mh_b11_loop,	0 },
	{ iphone_mh_b12,	-1,					0 },

	{ iphone_mh_b13,	-1,					0 },
	{ iphone_mh_b14,	-1,					0 },
	{ iphone_mh_b15,	-1,					0 },
	{ iphone_mh_b16,	iphone_mh_b16_loop,	20 },
	{ iphone_mh_b17,	iphone_mh_b17_loop,	20 },

	{ iphone_mh_b18,	iphone_mh_b18_loop,	80 },
	{ iphone_mh_b19,	iphone_mh_b19_loop,	40 },
	{ iphone_mh_b20,	iphone_mh_b20_loop,	20 },

	{ iphone_mh_b21,	iphone_mh_b21_loop,	20 },
	{ iphone_mh_b22,	iphone_mh_b22_loop,	20 },
	{ iphone_mh_b23,	iphone_mh_b23_loop,	80 },
};

    /**
     * Index n-1 holds the sndFile index of SE number n, 275 entries in all. -1 marks numbers
     * without a file, and loadSoundData turns them into a false return.
     */
    private static final int[] se_res_tbl = {
	iphone_mh_s001,			// index 0
	iphone_mh_s002,
	iphone_mh_s003,
	iphone_mh_s004,
	iphone_mh_s005,
	iphone_mh_s006,
	iphone_mh_s007,
	iphone_mh_s008,
	iphone_mh_s009,
	iphone_mh_s010,
	iphone_mh_s011,
	iphone_mh_s012,
	iphone_mh_s013,
	iphone_mh_s014,
	iphone_mh_s015,
	iphone_mh_s016,
	iphone_mh_s017,
	iphone_mh_s018,
	iphone_mh_s019,
	iphone_mh_s020,
	iphone_mh_s021,
	iphone_mh_s022,
	iphone_mh_s023,
	iphone_mh_s024,
	iphone_mh_s025,
	iphone_mh_s026,
	-1,						// iphone_mh_s027 does not exist
	iphone_mh_s028,
	iphone_mh_s029,
	iphone_mh_s030,
	iphone_mh_s031,
	iphone_mh_s032,
	iphone_mh_s033,
	iphone_mh_s034,
	iphone_mh_s035,
	iphone_mh_s036,
	iphone_mh_s037,
	iphone_mh_s038,
	iphone_mh_s039,
	iphone_mh_s040,
	iphone_mh_s041,
	iphone_mh_s042,
	-1,						// iphone_mh_s043 does not exist
	iphone_mh_s044,
	iphone_mh_s045,
	iphone_mh_s046,
	iphone_mh_s047,
	iphone_mh_s048,
	iphone_mh_s049,
	iphone_mh_s050,
	iphone_mh_s051,
	iphone_mh_s052,
	-1,						// iphone_mh_s053 does not exist
	iphone_mh_s054,
	-1,						// iphone_mh_s055 does not exist
	-1,						// iphone_mh_s056 does not exist
	-1,						// iphone_mh_s057 does not exist
	-1,						// iphone_mh_s058 does not exist
	-1,						// iphone_mh_s059 does not exist
	-1,						// iphone_mh_s060 does not exist
	-1,						// iphone_mh_s061 does not exist
	-1,						// iphone_mh_s062 does not exist
	iphone_mh_s063,
	iphone_mh_s064,
	iphone_mh_s065,
	iphone_mh_s066,
	iphone_mh_s067,
	iphone_mh_s068,
	iphone_mh_s069,
	iphone_mh_s070,
	iphone_mh_s071,
	iphone_mh_s072,
	iphone_mh_s073,
	iphone_mh_s074,
	iphone_mh_s075,
	iphone_mh_s076,
	iphone_mh_s077,
	iphone_mh_s078,
	iphone_mh_s079,
	iphone_mh_s080,
	iphone_mh_s081,
	iphone_mh_s082,
	iphone_mh_s083,
	iphone_mh_s084,
	iphone_mh_s085,
	iphone_mh_s086,
	iphone_mh_s087,
	iphone_mh_s088,
	iphone_mh_s089,
	iphone_mh_s090,
	iphone_mh_s091,
	iphone_mh_s092,
	iphone_mh_s093,
	iphone_mh_s094,
	iphone_mh_s095,
	iphone_mh_s096,
	iphone_mh_s097,
	iphone_mh_s098,
	iphone_mh_s099,
	iphone_mh_s100,
	iphone_mh_s101,
	iphone_mh_s102,
	iphone_mh_s103,
	iphone_mh_s104,
	-1,						// iphone_mh_s105 does not exist
	iphone_mh_s106,
	iphone_mh_s107,
	iphone_mh_s108,
	iphone_mh_s109,
	iphone_mh_s110,
	iphone_mh_s111,
	iphone_mh_s112,
	iphone_mh_s113,
	iphone_mh_s114,
	iphone_mh_s115,
	iphone_mh_s116,
	-1,						// iphone_mh_s117 does not exist
	iphone_mh_s118,
	iphone_mh_s119,
	iphone_mh_s120,
	iphone_mh_s121,
	iphone_mh_s122,
	iphone_mh_s123,
	iphone_mh_s124,
	iphone_mh_s125,
	iphone_mh_s126,
	iphone_mh_s127,
	iphone_mh_s128,
	iphone_mh_s129,
	iphone_mh_s130,
	iphone_mh_s131,
	iphone_mh_s132,
	iphone_mh_s133,
	iphone_mh_s134,
	iphone_mh_s135,
	iphone_mh_s136,
	iphone_mh_s137,
	iphone_mh_s138,
	iphone_mh_s139,
	iphone_mh_s140,
	iphone_mh_s141,
	iphone_mh_s142,
	iphone_mh_s143,
	iphone_mh_s144,
	iphone_mh_s145,
	iphone_mh_s146,
	iphone_mh_s147,
	iphone_mh_s148,
	iphone_mh_s149,
	iphone_mh_s150,
	iphone_mh_s151,
	iphone_mh_s152,
	iphone_mh_s153,
	iphone_mh_s154,
	iphone_mh_s155,
	-1,						// iphone_mh_s156 does not exist
	iphone_mh_s157,
	iphone_mh_s158,
	iphone_mh_s159,
	iphone_mh_s160,
	-1,						// iphone_mh_s161 does not exist
	-1,						// iphone_mh_s162 does not exist
	iphone_mh_s163,
	iphone_mh_s164,
	iphone_mh_s165,
	iphone_mh_s166,
	iphone_mh_s167,
	iphone_mh_s168,
	iphone_mh_s169,
	iphone_mh_s170,
	iphone_mh_s171,
	iphone_mh_s172,
	iphone_mh_s173,
	iphone_mh_s174,
	iphone_mh_s175,
	iphone_mh_s176,
	iphone_mh_s177,
	iphone_mh_s178,
	-1,						// iphone_mh_s179 does not exist
	iphone_mh_s180,
	iphone_mh_s181,
	iphone_mh_s182,
	iphone_mh_s183,
	iphone_mh_s184,
	iphone_mh_s185,
	iphone_mh_s186,
	-1,						// iphone_mh_s187 does not exist
	iphone_mh_s188,
	-1,						// iphone_mh_s189 does not exist
	iphone_mh_s190,
	iphone_mh_s191,
	iphone_mh_s192,
	iphone_mh_s193,
	iphone_mh_s194,
	iphone_mh_s195,
	iphone_mh_s196,
	iphone_mh_s197,
	iphone_mh_s198,
	iphone_mh_s199,
	iphone_mh_s200,
	iphone_mh_s201,
	iphone_mh_s202,
	iphone_mh_s203,
	iphone_mh_s204,
	iphone_mh_s205,
	iphone_mh_s206,
	iphone_mh_s207,
	iphone_mh_s208,
	iphone_mh_s209,
	iphone_mh_s210,
	iphone_mh_s211,
	-1,						// iphone_mh_s212 does not exist
	iphone_mh_s213,
	iphone_mh_s214,
	iphone_mh_s215,
	-1,						// iphone_mh_s216 does not exist
	iphone_mh_s217,
	iphone_mh_s218,
	iphone_mh_s219,
	iphone_mh_s220,
	-1,						// iphone_mh_s221 does not exist
	iphone_mh_s222,
	iphone_mh_s223,
	iphone_mh_s224,
	iphone_mh_s225,
	iphone_mh_s226,
	-1,						// iphone_mh_s227 does not exist
	iphone_mh_s228,
	iphone_mh_s229,
	iphone_mh_s230,
	iphone_mh_s231,
	iphone_mh_s232,
	iphone_mh_s233,
	iphone_mh_s234,
	iphone_mh_s235,
	iphone_mh_s236,
	iphone_mh_s237,
	iphone_mh_s238,
	iphone_mh_s239,
	iphone_mh_s240,
	-1,						// iphone_mh_s241 does not exist
	iphone_mh_s242,
	iphone_mh_s243,
	iphone_mh_s244,
	iphone_mh_s245,
	iphone_mh_s246,
	iphone_mh_s247,
	iphone_mh_s248,
	iphone_mh_s249,
	iphone_mh_s250,
	iphone_mh_s251,
	iphone_mh_s252,
	iphone_mh_s253,
	iphone_mh_s254,
	iphone_mh_s255,
	iphone_mh_s256,
	iphone_mh_s257,
	iphone_mh_s258,
	iphone_mh_s259,
	iphone_mh_s260,
	iphone_mh_s261,
	iphone_mh_s262,
	iphone_mh_s263,
	iphone_mh_s264,
	iphone_mh_s265,
	-1,						// iphone_mh_s266 does not exist
	iphone_mh_s267,
	iphone_mh_s268,
	iphone_mh_s269,
	iphone_mh_s270,
	iphone_mh_s271,
	iphone_mh_s272,
	iphone_mh_s273,
	iphone_mh_s274,
	iphone_mh_s275,
};

	/**
	 * Keeps mIsManner in step with the ringer mode and stops or restarts music when nothing is
	 * paused.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		synchronized public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only this action is registered in the constructor, but the check keeps other intents
			// from changing state.
			if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
				int mode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE,
						-1);
				// Only vibrate mode mutes. Normal mode, silent mode and a missing extra (-1) all
				// take the unmute branch below.
				if (mode == AudioManager.RINGER_MODE_VIBRATE) {
					mIsManner = true;
					// While paused, the players are left as they are. RestartBGM checks mIsManner
					// when the pause ends.
					if(mIsPaused == false) {
						if(mBasePlayer != null) {
							// The base player is only stopped and kept, so the unmute branch can
							// call play on it again. The sub player is released outright, which
							// ends any fade in progress.
							mBasePlayer.stop();
						}
						if(mSubPlayer != null) {
							mSubPlayer.stop();
							mSubPlayer.dispose();
							mSubPlayer = null;
						}
					}
				} else {
					mIsManner = false;
					// The base player is restarted here, but the fading sub player was released on
					// mute and does not come back.
					if(mIsPaused == false) {
						if(mBasePlayer != null) {
							mBasePlayer.play();
						}
					}
				}
			}
		}
	};

	// Sample id whose load the pool reported as failed; it can never play.
	private volatile int mFailedSound = 0;
	/**
	 * Records only failures, where a status other than 0 means the load failed. Success is
	 * detected by the polling play in loadSoundData, which compares mFailedSound with its own
	 * sample id.
	 */
	private SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			if (status != 0) {
				mFailedSound = sampleId;
			}
		}
	};

	/**
	 * @param idx sound number
	 * @param name sound file name
	 * @param md management id
	 * @return true if succeeded
	 */
	public boolean loadSoundData(int idx, String name, int md) {
		// Throws for malformed names or out-of-range numbers, as name2resid does. Returns false
		// for SE numbers that have no file.
		int resid = name2resid( name );

		if (resid == -1) {
			return false;
		}

		// Music is not loaded into a pool: only idx and the sndFile index are kept, and PushBGM
		// streams the file later. An SE idx already in this pool also just gets its soundMap entry
		// and returns true without reloading.
		if( isBgmName(name) || mSoundPoolMaps[md].containsKey(idx) ) {
			soundMap.put(idx, resid);	// BGM(resid) を格納
			return true;
		}

		// Reset so that a failure left from an earlier load cannot match. Real sample ids are
		// nonzero, since a 0 from load is rejected below.
		mFailedSound = 0;
		// Set on every load so that a pool recreated by unloadSoundData(md) also reports failures.
		mSoundPools[md].setOnLoadCompleteListener(loadCompleteListener);
		// Priority 1 is passed to load. The sample id returned is what PlaySE and unloadSoundData
		// later use.
		int sound = mSoundPools[md].load(GetFilePath(resid), 1);
		// 0: the file could not be opened
		if (sound == 0) {
			return false;
		}
		// Stored before the wait, so PlaySE can already find the sample. It is removed again if
		// the pool reports a failed load.
		mSoundPoolMaps[md].put(idx, sound);

		// Poll with a silent play until it succeeds, or until the pool's load-complete callback
		// reports that the load failed.
		do {
			// Blocks the caller in 10 ms steps. After each sleep, a zero-volume play is tried, and
			// a nonzero stream id means the sample is ready. That silent stream takes one of the
			// pool's slots until it ends. The wait ends only on success or on a failure reported
			// by the listener.
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				// Restores the interrupt flag so the caller can still see it, and reports the load
				// as failed. The map entry added above stays.
				Thread.currentThread().interrupt();
				return false;
			}
		} while(mFailedSound != sound && mSoundPools[md].play(sound, 0.0f, 0.0f, 1, 0, 1.0f) == 0);

		// The loop ended because of the failure callback, so the idx is unbound and the load
		// reported as failed.
		if (mFailedSound == sound) {
			mSoundPoolMaps[md].remove(idx);
			return false;
		}
		return true;
	}

	/**
	 * Drops one number from soundMap, whatever md is, and unloads its sample from pool md when
	 * that pool holds it. For music only the soundMap entry exists, so only that is removed.
	 */
	public void unloadSoundData(int idx,int md) {
		// Removing a number that is not present changes nothing.
		soundMap.remove(idx);
		Integer ii = mSoundPoolMaps[md].get(idx);
		if(ii != null) {
			// unload takes the pool's sample id from mSoundPoolMaps, not the caller's idx.
			mSoundPools[md].unload(ii);
			mSoundPoolMaps[md].remove(idx);
		}
	}

	/*
	 * Release all sounds of the management id.
	 */
	public void unloadSoundData(int md) {
		// soundMap is shared by both ids, so every music registration and every re-registered SE
		// is dropped, not only those loaded under md.
		soundMap.clear();
		mSoundPoolMaps[md].clear();
		// release frees all samples at once, which is faster than unloading each one. The pool is
		// recreated with the constructor's settings so that md stays usable, and loadSoundData
		// sets its listener again on the next load.
		mSoundPools[md].release();
		mSoundPools[md] = new SoundPool(MHSound.SE_STREAM_MAX,
				AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * Both players get the same volume, and a fading sub player continues its fade from the new
	 * value. m_fVolBGM is not changed, so the next PushBGM uses the volume from SetBGM again.
	 */
	public synchronized void setMasterVolume(float volume) {
		if( mBasePlayer != null ) {
			// For example, volume 0.5 gives (int)(0.5*50) = 25 on each player.
			mBasePlayer.setVolume((int)(volume*BGM_VOLUME_MAX));
		}
		if( mSubPlayer != null ) {
			mSubPlayer.setVolume((int)(volume*BGM_VOLUME_MAX));
		}
	}

	/**
	 * Sets mIsGamePaused before calling PauseBGM, so that a RestartBGM call, for example when the
	 * activity resumes, is refused until ResumeSound. When the activity had already paused,
	 * PauseBGM returns early and only the flag changes.
	 */
	public synchronized void PauseSound() {
		mIsGamePaused = true;
		PauseBGM();
		return;
	}

	/**
	 * Clears mIsGamePaused first, because RestartBGM returns at its first check while the flag is
	 * set. RestartBGM then resumes only when mIsPaused is still true from the earlier pause.
	 */
	public synchronized void ResumeSound() {
		mIsGamePaused = false;
		RestartBGM();

		return;
}
}
