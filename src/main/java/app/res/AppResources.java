/*
 * Holds integer resource identifiers grouped into nested classes by kind: colors, strings,
 * drawables, ids, layouts, booleans, styles, dimensions and menus. Every field is public static
 * but not final, and its name is item followed by its own value in hex. Within each nested class
 * all values share the same upper 16 bits, and that shared prefix rises from class to class, from
 * 0x7f03 in Colors to 0x7f12 in Menus. Because the fields are not constant variables, javac does
 * not inline them into callers, so readers see the current value at run time and cannot use these
 * fields as switch case labels.
 */
package app.res;

/**
 * Resource identifiers.
 */
public final class AppResources {
	/**
	 * The private constructor keeps the outer class from being instantiated, so it serves only as
	 * a namespace for the nested holders, and each holder also has its own private constructor.
	 */
	private AppResources() {}

	/**
	 * Holds a single entry, 0x7f030000, whose low 16 bits are all zero.
	 */
	public static final class Colors {
		/**
		 * There is one static copy of this field per class loader, so assigning it at run time
		 * changes what every reader sees.
		 */
		public static int item7f030000 = 0x7f030000;
		private Colors() {}
	}

	/**
	 * Eleven identifiers in two runs: 0x7f060033 to 0x7f060035, and eight consecutive values from
	 * 0x7f06015e to 0x7f060165.
	 */
	public static final class Strings {
		public static int item7f060033 = 0x7f060033;
		public static int item7f060034 = 0x7f060034;
		/**
		 * Last of the first run; the next value, 0x7f06015e, is 0x129 (297) higher.
		 */
		public static int item7f060035 = 0x7f060035;
		/**
		 * Start of the eight-value run, in which each following field is one greater, ending at
		 * 0x7f060165.
		 */
		public static int item7f06015e = 0x7f06015e;
		public static int item7f06015f = 0x7f06015f;
		public static int item7f060160 = 0x7f060160;
		public static int item7f060161 = 0x7f060161;
		public static int item7f060162 = 0x7f060162;
		public static int item7f060163 = 0x7f060163;
		public static int item7f060164 = 0x7f060164;
		public static int item7f060165 = 0x7f060165;
		private Strings() {}
	}

	/**
	 * Fifty-three identifiers: two isolated values, 0x7f080082 and 0x7f080087, then an unbroken
	 * run from 0x7f080213 to 0x7f080245, which is 0x245 minus 0x213 plus one, or 51 values.
	 */
	public static final class Drawables {
		public static int item7f080082 = 0x7f080082;
		/**
		 * The next value, 0x7f080213, is 0x18c (396) above this one, so these two values do not
		 * join the run that follows.
		 */
		public static int item7f080087 = 0x7f080087;
		/**
		 * Values in the run rise by one per field, so a field's offset from here equals its value
		 * minus 0x7f080213; for example, item7f08021d sits 0x21d minus 0x213 = 10 places after
		 * this one.
		 */
		public static int item7f080213 = 0x7f080213;
		public static int item7f080214 = 0x7f080214;
		public static int item7f080215 = 0x7f080215;
		public static int item7f080216 = 0x7f080216;
		public static int item7f080217 = 0x7f080217;
		public static int item7f080218 = 0x7f080218;
		public static int item7f080219 = 0x7f080219;
		public static int item7f08021a = 0x7f08021a;
		public static int item7f08021b = 0x7f08021b;
		public static int item7f08021c = 0x7f08021c;
		public static int item7f08021d = 0x7f08021d;
		public static int item7f08021e = 0x7f08021e;
		public static int item7f08021f = 0x7f08021f;
		public static int item7f080220 = 0x7f080220;
		public static int item7f080221 = 0x7f080221;
		public static int item7f080222 = 0x7f080222;
		public static int item7f080223 = 0x7f080223;
		public static int item7f080224 = 0x7f080224;
		public static int item7f080225 = 0x7f080225;
		public static int item7f080226 = 0x7f080226;
		public static int item7f080227 = 0x7f080227;
		public static int item7f080228 = 0x7f080228;
		public static int item7f080229 = 0x7f080229;
		public static int item7f08022a = 0x7f08022a;
		public static int item7f08022b = 0x7f08022b;
		public static int item7f08022c = 0x7f08022c;
		public static int item7f08022d = 0x7f08022d;
		public static int item7f08022e = 0x7f08022e;
		public static int item7f08022f = 0x7f08022f;
		public static int item7f080230 = 0x7f080230;
		public static int item7f080231 = 0x7f080231;
		public static int item7f080232 = 0x7f080232;
		public static int item7f080233 = 0x7f080233;
		public static int item7f080234 = 0x7f080234;
		public static int item7f080235 = 0x7f080235;
		public static int item7f080236 = 0x7f080236;
		public static int item7f080237 = 0x7f080237;
		public static int item7f080238 = 0x7f080238;
		public static int item7f080239 = 0x7f080239;
		public static int item7f08023a = 0x7f08023a;
		public static int item7f08023b = 0x7f08023b;
		public static int item7f08023c = 0x7f08023c;
		public static int item7f08023d = 0x7f08023d;
		public static int item7f08023e = 0x7f08023e;
		public static int item7f08023f = 0x7f08023f;
		public static int item7f080240 = 0x7f080240;
		public static int item7f080241 = 0x7f080241;
		public static int item7f080242 = 0x7f080242;
		public static int item7f080243 = 0x7f080243;
		public static int item7f080244 = 0x7f080244;
		public static int item7f080245 = 0x7f080245;
		private Drawables() {}
	}

	/**
	 * Ninety-six identifiers: five isolated values (0x7f090055, 0x7f090072, 0x7f090113,
	 * 0x7f09012d, 0x7f090337) followed by 91 consecutive values from 0x7f090360 to 0x7f0903ba.
	 */
	public static final class Ids {
		public static int item7f090055 = 0x7f090055;
		public static int item7f090072 = 0x7f090072;
		public static int item7f090113 = 0x7f090113;
		public static int item7f09012d = 0x7f09012d;
		/**
		 * Last isolated value; the next one, 0x7f090360, is 0x29 (41) higher, and from there
		 * values rise by one per field.
		 */
		public static int item7f090337 = 0x7f090337;
		/**
		 * First of the long run; 0x3ba minus 0x360 is 0x5a, or 90, so the run holds 91 fields.
		 */
		public static int item7f090360 = 0x7f090360;
		public static int item7f090361 = 0x7f090361;
		public static int item7f090362 = 0x7f090362;
		public static int item7f090363 = 0x7f090363;
		public static int item7f090364 = 0x7f090364;
		public static int item7f090365 = 0x7f090365;
		public static int item7f090366 = 0x7f090366;
		public static int item7f090367 = 0x7f090367;
		public static int item7f090368 = 0x7f090368;
		public static int item7f090369 = 0x7f090369;
		public static int item7f09036a = 0x7f09036a;
		public static int item7f09036b = 0x7f09036b;
		public static int item7f09036c = 0x7f09036c;
		public static int item7f09036d = 0x7f09036d;
		public static int item7f09036e = 0x7f09036e;
		public static int item7f09036f = 0x7f09036f;
		public static int item7f090370 = 0x7f090370;
		public static int item7f090371 = 0x7f090371;
		public static int item7f090372 = 0x7f090372;
		public static int item7f090373 = 0x7f090373;
		public static int item7f090374 = 0x7f090374;
		public static int item7f090375 = 0x7f090375;
		public static int item7f090376 = 0x7f090376;
		public static int item7f090377 = 0x7f090377;
		public static int item7f090378 = 0x7f090378;
		public static int item7f090379 = 0x7f090379;
		public static int item7f09037a = 0x7f09037a;
		public static int item7f09037b = 0x7f09037b;
		public static int item7f09037c = 0x7f09037c;
		public static int item7f09037d = 0x7f09037d;
		public static int item7f09037e = 0x7f09037e;
		public static int item7f09037f = 0x7f09037f;
		public static int item7f090380 = 0x7f090380;
		public static int item7f090381 = 0x7f090381;
		public static int item7f090382 = 0x7f090382;
		public static int item7f090383 = 0x7f090383;
		public static int item7f090384 = 0x7f090384;
		public static int item7f090385 = 0x7f090385;
		public static int item7f090386 = 0x7f090386;
		public static int item7f090387 = 0x7f090387;
		public static int item7f090388 = 0x7f090388;
		public static int item7f090389 = 0x7f090389;
		public static int item7f09038a = 0x7f09038a;
		public static int item7f09038b = 0x7f09038b;
		public static int item7f09038c = 0x7f09038c;
		public static int item7f09038d = 0x7f09038d;
		public static int item7f09038e = 0x7f09038e;
		public static int item7f09038f = 0x7f09038f;
		public static int item7f090390 = 0x7f090390;
		public static int item7f090391 = 0x7f090391;
		public static int item7f090392 = 0x7f090392;
		public static int item7f090393 = 0x7f090393;
		public static int item7f090394 = 0x7f090394;
		public static int item7f090395 = 0x7f090395;
		public static int item7f090396 = 0x7f090396;
		public static int item7f090397 = 0x7f090397;
		public static int item7f090398 = 0x7f090398;
		public static int item7f090399 = 0x7f090399;
		public static int item7f09039a = 0x7f09039a;
		public static int item7f09039b = 0x7f09039b;
		public static int item7f09039c = 0x7f09039c;
		public static int item7f09039d = 0x7f09039d;
		public static int item7f09039e = 0x7f09039e;
		public static int item7f09039f = 0x7f09039f;
		public static int item7f0903a0 = 0x7f0903a0;
		public static int item7f0903a1 = 0x7f0903a1;
		public static int item7f0903a2 = 0x7f0903a2;
		public static int item7f0903a3 = 0x7f0903a3;
		public static int item7f0903a4 = 0x7f0903a4;
		public static int item7f0903a5 = 0x7f0903a5;
		public static int item7f0903a6 = 0x7f0903a6;
		public static int item7f0903a7 = 0x7f0903a7;
		public static int item7f0903a8 = 0x7f0903a8;
		public static int item7f0903a9 = 0x7f0903a9;
		public static int item7f0903aa = 0x7f0903aa;
		public static int item7f0903ab = 0x7f0903ab;
		public static int item7f0903ac = 0x7f0903ac;
		public static int item7f0903ad = 0x7f0903ad;
		public static int item7f0903ae = 0x7f0903ae;
		public static int item7f0903af = 0x7f0903af;
		public static int item7f0903b0 = 0x7f0903b0;
		public static int item7f0903b1 = 0x7f0903b1;
		public static int item7f0903b2 = 0x7f0903b2;
		public static int item7f0903b3 = 0x7f0903b3;
		public static int item7f0903b4 = 0x7f0903b4;
		public static int item7f0903b5 = 0x7f0903b5;
		public static int item7f0903b6 = 0x7f0903b6;
		public static int item7f0903b7 = 0x7f0903b7;
		public static int item7f0903b8 = 0x7f0903b8;
		public static int item7f0903b9 = 0x7f0903b9;
		public static int item7f0903ba = 0x7f0903ba;
		private Ids() {}
	}

	/**
	 * Twenty-three identifiers: 0x7f0c002e and 0x7f0c0103 on their own, then 21 consecutive values
	 * from 0x7f0c011a to 0x7f0c012e.
	 */
	public static final class Layouts {
		public static int item7f0c002e = 0x7f0c002e;
		/**
		 * The next value, 0x7f0c011a, is 0x17 (23) higher than this one.
		 */
		public static int item7f0c0103 = 0x7f0c0103;
		/**
		 * Run start; 0x12e minus 0x11a is 0x14, or 20, giving 21 fields through item7f0c012e.
		 */
		public static int item7f0c011a = 0x7f0c011a;
		public static int item7f0c011b = 0x7f0c011b;
		public static int item7f0c011c = 0x7f0c011c;
		public static int item7f0c011d = 0x7f0c011d;
		public static int item7f0c011e = 0x7f0c011e;
		public static int item7f0c011f = 0x7f0c011f;
		public static int item7f0c0120 = 0x7f0c0120;
		public static int item7f0c0121 = 0x7f0c0121;
		public static int item7f0c0122 = 0x7f0c0122;
		public static int item7f0c0123 = 0x7f0c0123;
		public static int item7f0c0124 = 0x7f0c0124;
		public static int item7f0c0125 = 0x7f0c0125;
		public static int item7f0c0126 = 0x7f0c0126;
		public static int item7f0c0127 = 0x7f0c0127;
		public static int item7f0c0128 = 0x7f0c0128;
		public static int item7f0c0129 = 0x7f0c0129;
		public static int item7f0c012a = 0x7f0c012a;
		public static int item7f0c012b = 0x7f0c012b;
		public static int item7f0c012c = 0x7f0c012c;
		public static int item7f0c012d = 0x7f0c012d;
		public static int item7f0c012e = 0x7f0c012e;
		private Layouts() {}
	}

	/**
	 * Two consecutive values, 0x7f0d0000 and 0x7f0d0001, stored as int like every other field in
	 * this file.
	 */
	public static final class Bools {
		public static int item7f0d0000 = 0x7f0d0000;
		public static int item7f0d0001 = 0x7f0d0001;
		private Bools() {}
	}

	/**
	 * Seventy-one identifiers: 0x7f0f001b, 0x7f0f002e and 0x7f0f0095 on their own, then 68
	 * consecutive values from 0x7f0f0148 to 0x7f0f018b.
	 */
	public static final class Styles {
		public static int item7f0f001b = 0x7f0f001b;
		public static int item7f0f002e = 0x7f0f002e;
		/**
		 * The next value, 0x7f0f0148, is 0xb3 (179) above this one.
		 */
		public static int item7f0f0095 = 0x7f0f0095;
		/**
		 * Run start; 0x18b minus 0x148 is 0x43, or 67, so this field and the 67 after it rise in
		 * steps of one.
		 */
		public static int item7f0f0148 = 0x7f0f0148;
		public static int item7f0f0149 = 0x7f0f0149;
		public static int item7f0f014a = 0x7f0f014a;
		public static int item7f0f014b = 0x7f0f014b;
		public static int item7f0f014c = 0x7f0f014c;
		public static int item7f0f014d = 0x7f0f014d;
		public static int item7f0f014e = 0x7f0f014e;
		public static int item7f0f014f = 0x7f0f014f;
		public static int item7f0f0150 = 0x7f0f0150;
		public static int item7f0f0151 = 0x7f0f0151;
		public static int item7f0f0152 = 0x7f0f0152;
		public static int item7f0f0153 = 0x7f0f0153;
		public static int item7f0f0154 = 0x7f0f0154;
		public static int item7f0f0155 = 0x7f0f0155;
		public static int item7f0f0156 = 0x7f0f0156;
		public static int item7f0f0157 = 0x7f0f0157;
		public static int item7f0f0158 = 0x7f0f0158;
		public static int item7f0f0159 = 0x7f0f0159;
		public static int item7f0f015a = 0x7f0f015a;
		public static int item7f0f015b = 0x7f0f015b;
		public static int item7f0f015c = 0x7f0f015c;
		public static int item7f0f015d = 0x7f0f015d;
		public static int item7f0f015e = 0x7f0f015e;
		public static int item7f0f015f = 0x7f0f015f;
		public static int item7f0f0160 = 0x7f0f0160;
		public static int item7f0f0161 = 0x7f0f0161;
		public static int item7f0f0162 = 0x7f0f0162;
		public static int item7f0f0163 = 0x7f0f0163;
		public static int item7f0f0164 = 0x7f0f0164;
		public static int item7f0f0165 = 0x7f0f0165;
		public static int item7f0f0166 = 0x7f0f0166;
		public static int item7f0f0167 = 0x7f0f0167;
		public static int item7f0f0168 = 0x7f0f0168;
		public static int item7f0f0169 = 0x7f0f0169;
		public static int item7f0f016a = 0x7f0f016a;
		public static int item7f0f016b = 0x7f0f016b;
		public static int item7f0f016c = 0x7f0f016c;
		public static int item7f0f016d = 0x7f0f016d;
		public static int item7f0f016e = 0x7f0f016e;
		public static int item7f0f016f = 0x7f0f016f;
		public static int item7f0f0170 = 0x7f0f0170;
		public static int item7f0f0171 = 0x7f0f0171;
		public static int item7f0f0172 = 0x7f0f0172;
		public static int item7f0f0173 = 0x7f0f0173;
		public static int item7f0f0174 = 0x7f0f0174;
		public static int item7f0f0175 = 0x7f0f0175;
		public static int item7f0f0176 = 0x7f0f0176;
		public static int item7f0f0177 = 0x7f0f0177;
		public static int item7f0f0178 = 0x7f0f0178;
		public static int item7f0f0179 = 0x7f0f0179;
		public static int item7f0f017a = 0x7f0f017a;
		public static int item7f0f017b = 0x7f0f017b;
		public static int item7f0f017c = 0x7f0f017c;
		public static int item7f0f017d = 0x7f0f017d;
		public static int item7f0f017e = 0x7f0f017e;
		public static int item7f0f017f = 0x7f0f017f;
		public static int item7f0f0180 = 0x7f0f0180;
		public static int item7f0f0181 = 0x7f0f0181;
		public static int item7f0f0182 = 0x7f0f0182;
		public static int item7f0f0183 = 0x7f0f0183;
		public static int item7f0f0184 = 0x7f0f0184;
		public static int item7f0f0185 = 0x7f0f0185;
		public static int item7f0f0186 = 0x7f0f0186;
		public static int item7f0f0187 = 0x7f0f0187;
		public static int item7f0f0188 = 0x7f0f0188;
		public static int item7f0f0189 = 0x7f0f0189;
		public static int item7f0f018a = 0x7f0f018a;
		public static int item7f0f018b = 0x7f0f018b;
		private Styles() {}
	}

	/**
	 * Three scattered identifiers with no consecutive pair: 0x7f100009, 0x7f10012f and 0x7f1002f6.
	 */
	public static final class Dimens {
		public static int item7f100009 = 0x7f100009;
		public static int item7f10012f = 0x7f10012f;
		public static int item7f1002f6 = 0x7f1002f6;
		private Dimens() {}
	}

	/**
	 * Five identifiers; only 0x7f120004 and 0x7f120005 are adjacent, and the other gaps are 2, 2
	 * and 6.
	 */
	public static final class Menus {
		public static int item7f120000 = 0x7f120000;
		public static int item7f120002 = 0x7f120002;
		public static int item7f120004 = 0x7f120004;
		public static int item7f120005 = 0x7f120005;
		public static int item7f12000b = 0x7f12000b;
		private Menus() {}
	}
}
