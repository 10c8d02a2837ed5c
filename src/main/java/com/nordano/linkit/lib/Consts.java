package com.nordano.linkit.lib;

/**
 * Shared constants for the game. PlanIds lists the level XML resources in play order, so index 0
 * is level 1 and index 208 is level 209. MAX_FREE_LEVEL and MAX_UNLOCKED_LEVEL are not final and
 * can change at runtime.
 */
public class Consts {

	// Resources
	public final static int[] PlanIds = {
			R.xml.level_01, R.xml.level_02, R.xml.level_03, R.xml.level_04, R.xml.level_05, 
			R.xml.level_06, R.xml.level_07, R.xml.level_08, R.xml.level_09, R.xml.level_10, 
			R.xml.level_11, R.xml.level_12, R.xml.level_13, R.xml.level_14, R.xml.level_15, 
			R.xml.level_16, R.xml.level_17, R.xml.level_18, R.xml.level_19, R.xml.level_20, 
			R.xml.level_21, R.xml.level_22, R.xml.level_23, R.xml.level_24, R.xml.level_25, 
			R.xml.level_26, R.xml.level_27, R.xml.level_28, R.xml.level_29, R.xml.level_30, 
			R.xml.level_31, R.xml.level_32, R.xml.level_33, R.xml.level_34, R.xml.level_35, 
			R.xml.level_36, R.xml.level_37, R.xml.level_38, R.xml.level_39, R.xml.level_40, 
			R.xml.level_41, R.xml.level_42, R.xml.level_43, R.xml.level_44, R.xml.level_45, 
			R.xml.level_46, R.xml.level_47, R.xml.level_48, R.xml.level_49, R.xml.level_50, 
			R.xml.level_51, R.xml.level_52, R.xml.level_53, R.xml.level_54, R.xml.level_55, 
			R.xml.level_56, R.xml.level_57, R.xml.level_58, R.xml.level_59, R.xml.level_60, 
			R.xml.level_61, R.xml.level_62, R.xml.level_63, R.xml.level_64, R.xml.level_65, 
			R.xml.level_66, R.xml.level_67, R.xml.level_68, R.xml.level_69, R.xml.level_70, 
			R.xml.level_71, R.xml.level_72, R.xml.level_73, R.xml.level_74, R.xml.level_75, 
			R.xml.level_76, R.xml.level_77, R.xml.level_78, R.xml.level_79, R.xml.level_80, 
			R.xml.level_81, R.xml.level_82, R.xml.level_83, R.xml.level_84, R.xml.level_85, 
			R.xml.level_86, R.xml.level_87, R.xml.level_88, R.xml.level_89, R.xml.level_90, 
			R.xml.level_91, R.xml.level_92, R.xml.level_93, R.xml.level_94, R.xml.level_95, 
			R.xml.level_96, R.xml.level_97, R.xml.level_98, R.xml.level_99, R.xml.level_100, 
			R.xml.level_101, R.xml.level_102, R.xml.level_103, R.xml.level_104, R.xml.level_105, 
			R.xml.level_106, R.xml.level_107, R.xml.level_108, R.xml.level_109, R.xml.level_110, 
			R.xml.level_111, R.xml.level_112, R.xml.level_113, R.xml.level_114, R.xml.level_115, 
			R.xml.level_116, R.xml.level_117, R.xml.level_118, R.xml.level_119, R.xml.level_120, 
			R.xml.level_121, R.xml.level_122, R.xml.level_123, R.xml.level_124, R.xml.level_125, 
			R.xml.level_126, R.xml.level_127, R.xml.level_128, R.xml.level_129, R.xml.level_130, 
			R.xml.level_131, R.xml.level_132, R.xml.level_133, R.xml.level_134, R.xml.level_135, 
			R.xml.level_136, R.xml.level_137, R.xml.level_138, R.xml.level_139, R.xml.level_140, 
			R.xml.level_141, R.xml.level_142, R.xml.level_143, R.xml.level_144, R.xml.level_145, 
			R.xml.level_146, R.xml.level_147, R.xml.level_148, R.xml.level_149, R.xml.level_150, 
			R.xml.level_151, R.xml.level_152, R.xml.level_153, R.xml.level_154, R.xml.level_155, 
			R.xml.level_156, R.xml.level_157, R.xml.level_158, R.xml.level_159, R.xml.level_160, 
			R.xml.level_161, R.xml.level_162, R.xml.level_163, R.xml.level_164, R.xml.level_165, 
			R.xml.level_166, R.xml.level_167, R.xml.level_168, R.xml.level_169, R.xml.level_170, 
			R.xml.level_171, R.xml.level_172, R.xml.level_173, R.xml.level_174, R.xml.level_175, 
			R.xml.level_176, R.xml.level_177, R.xml.level_178, R.xml.level_179, R.xml.level_180, 
			R.xml.level_181, R.xml.level_182, R.xml.level_183, R.xml.level_184, R.xml.level_185, 
			R.xml.level_186, R.xml.level_187, R.xml.level_188, R.xml.level_189, R.xml.level_190, 
			R.xml.level_191, R.xml.level_192, R.xml.level_193, R.xml.level_194, R.xml.level_195, 
			R.xml.level_196, R.xml.level_197, R.xml.level_198, R.xml.level_199, R.xml.level_200, 
			R.xml.level_201, R.xml.level_202, R.xml.level_203, R.xml.level_204, R.xml.level_205, 
			R.xml.level_206, R.xml.level_207, R.xml.level_208, R.xml.level_209
		};
	
	public static final String TAG = "LinkItTag";
	
	public static final boolean USER_RELEASE = true; 	// release build flag
	
	public static final int LOCK_OFFSET = 1000; 		// tile id offset for locked tile state
	public static final int ANGLE_OFFSET = 10000; 		// tile id offset for initial tile angle
	
	/**
	 * Not final; 209 equals the number of entries in PlanIds.
	 */
	public static int MAX_FREE_LEVEL = 209; 			// limit number of shown levels
	/**
	 * Not final; 3 is only the starting value.
	 */
	public static int MAX_UNLOCKED_LEVEL = 3; 			// last unlocked level, 3 initially
	
	/**
	 * Keep equal to the number of entries in PlanIds (209), or add resources to PlanIds when
	 * raising it.
	 */
	public static final int MAX_SHOWN_LEVEL = 209; 		// don't show future levels
	
	/**
	 * Highest level number on each page, 15 levels per page. Level 16 falls on the second page
	 * (bound 30), and the last page's bound of 210 covers level 209.
	 */
	public static final int[] maxLevelOnPage = {15, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165, 180, 195, 210};
	
	public static final int INIT_OFFSET = 2;
	public static final int TOTAL_SPARKS = 24;  			// 24 sparks in a sprite. ID from 0 to 23
	public static final int TOTAL_SPARKS_CENTRAL = 48;  	// 48 sparks in a bonus sprite. ID from 0 to 47
	public static final int TOTAL_LINK_BUBBLES = 20;  		// 20 bubbles in a sprite. ID from 0 to 19
	public static final int DEGREE_TEXT_COLOR = 0xFF444444; // label to show angle in degrees
	public static final int CONNECTION_EFFECTIVE_RADIUS = 32; // if connection with thickness is away of obstacle less than 'this', it means collision
	
	public static final int HINT_GROUPS_COUNT = 3; 		// hard-code the number of hint groups (ie, applicable per level)
	
	// Define the types of layers
	public final static int LOW_LAYER = 0; 
	public final static int MID_LAYER = 1; 
	public final static int HIGH_LAYER = 2; 
	public final static int EXTRA_HIGH_LAYER = 3;
	/**
	 * Layers are numbered contiguously from 0 to MAX_LAYER, so raise this if a layer is added
	 * above EXTRA_HIGH_LAYER.
	 */
	public final static int MAX_LAYER = 3; 				// equals to EXTRA_HIGH_LAYER
	
	// Define the types of tiles
	public final static int STONE_TYPE_STARTING = 100000; 
	/**
	 * Tile type codes are multiples of 100000, well above ANGLE_OFFSET and LOCK_OFFSET.
	 * STONE_TYPE_2HITS (200000) sits between the starting and obstacle codes.
	 */
	public final static int STONE_TYPE_OBSTACLE = 300000; 
	public final static int STONE_TYPE_BASIC = 400000; 
	public final static int STONE_TYPE_BASIC_TO_OBSTACLE = 500000; // shows as basic, works as obstacle
	public final static int STONE_TYPE_HIT_THROUGH_OBSTACLES = 600000; // 2-level target
	public final static int STONE_TYPE_2HITS = 200000; 
	
	// Define the bump types 
	public final static int BUMP_TO_CENTRAL = 3; 		// bumps to the central stone
	/**
	 * Bump codes are not in declaration order (2 to 5), but each must stay distinct.
	 */
	public final static int BUMP_TO_MIRROR = 4; 		// bumps to a mirror and then to a stone
	public final static int BUMP_TO_STONE = 2; 			// bumps to a stone
	public final static int BUMP_TO_ROCK = 5; 			// simply bumps to a wall/rock
	
	/**
	 * Effect codes 1 to 3 must stay distinct from each other.
	 */
	public final static int LINK_BUBBLES = 2; 			// big intense ball to connect 2 tiles
	public final static int BG_BUBBLES = 1; 			// static background bubble 
	public final static int SPARKS = 3; 				// Tiny spark to go from first tile

	public final static int AD_WIDTH = 320; 			// Width of banner ad
	public final static int AD_HEIGHT = 50; 			// Height of banner ad

	public final static int MIRROR_WIDTH = 2; 			// width of mirror tile basement
	
	///////////// MESSAGES ////////////////
	
	public final static int ACTION_LOG = 78965; 
	
	// Messages for the game handler.
	public static final int MESSAGE_GAME_COMPLETED = 0;
	/**
	 * Game handler message codes 0 to 12 must stay distinct, because the handler tells messages
	 * apart only by this value.
	 */
	public static final int MESSAGE_RESUME = 1;
	public static final int MESSAGE_RESTART_SOUND_MANAGER = 2;
	public static final int MESSAGE_SHOW_HINT_DIALOG = 3;
	public static final int MESSAGE_GET_HINT = 4;
	public static final int MESSAGE_SHOWSETTINGS = 5;
	public static final int MESSAGE_SHOWHELP = 6;
	public static final int MESSAGE_RESTART = 7;
	public static final int MESSAGE_START_LEVEL = 8;
	public static final int MESSAGE_START_CONNECTION = 9;
	public static final int MESSAGE_BUY_ME = 10;
	public static final int MESSAGE_BUY_ME_MENU = 11;
	public static final int MESSAGE_RESTART_LEVEL = 12;
	/**
	 * Lies far outside the 0 to 12 range above, so it cannot collide with those codes.
	 */
	public static final int MESSAGE_RESTART_SOUND_MANAGER1 = 63721;
	
	/**
	 * Compare these menu ids as whole values. 0x3 equals MENU_SETTINGS | MENU_HELP, so they cannot
	 * be combined as bit flags.
	 */
	public static final int MENU_SETTINGS = 0x1;
	public static final int MENU_HELP = 0x2;
	public static final int MENU_SHOW_HINT_DIALOG = 0x4;
	public static final int MENU_LEVEL_SELECT = 0x3;

	/**
	 * Starting at 100 keeps these codes clear of the 0 to 12 game handler codes.
	 */
	public final static int MESSAGE_LEVEL_FINISHED = 100;
	public final static int MESSAGE_INACTIVE_CONNECTOR = 101;
	public final static int MESSAGE_OUT_OF_BOUNDS = 102;
	public final static int MESSAGE_ROCK_COLLIDED = 103;
	public final static int MESSAGE_BASIC_STONE_ROTATED = 104;
	public final static int MESSAGE_START_STONE_TOUCHED = 105;
	public final static int MESSAGE_CHANGE_ADS_VISIBILITY = 106;
	public final static int MESSAGE_PLAY_BG_MUSIC = 107;

	// Other constants
	public final static int NO_EVENT 			= 0;
	public final static int OUT_OF_BOUNDS 		= 1;

	/**
	 * Given in density-independent pixels, as the _DIP suffix says, not in raw pixels.
	 */
	public final static int DIRECTION_LINE_LEN_DIP = 100;

	public final static int SPLASH_TIME = 1000; // how long to show splash
	
	// Status of the program.
	public final static int STATUS_SPLASH = 0;
	/**
	 * Program status codes 0 to 3 must stay distinct.
	 */
	public final static int STATUS_MENU = 1;
	public final static int STATUS_LEVEL = 2;
	public final static int STATUS_GAME = 3;
	
};
