/*
 * Translates maneuver name strings into the integer codes 0 to 39, one per known name, through one
 * lazily created shared instance. Callers pass a name such as "turn_left" and get back its fixed
 * code; the class keeps no other state, so the instance only gives callers a common access point.
 * Any name the chain does not list falls through to the starting value 0.
 */
package com.welrarex.hud.util;

public class ManeuverType {
	private static ManeuverType _instance = null;
	
	/**
	 * Creates the instance on first use; the check is not synchronized, so two threads calling at
	 * once could each build one, which does no harm because the object holds no state.
	 */
	public static ManeuverType getInstance() {
		if(_instance == null){
			_instance = new ManeuverType();
		}
		
		return _instance;
	}
	
	/**
	 * Walks an else-if chain of exact, case-sensitive matches; the names are all distinct, so the
	 * order of the checks does not change any result.
	 */
	public int getType(String maneuName) {
		// The default 0 is also the code for "turn_front", so a null, empty or unknown name cannot
		// be told apart from that maneuver by the return value.
		int action = 0;
	    // The empty and null checks skip the chain; "Turn_Left" with a capital letter also ends at
	    // 0 because equals is case-sensitive.
	    if (maneuName != null && !"".equals(maneuName)) {
	        if ("turn_front".equals(maneuName)) {
	            action = 0;
	        } else if ("turn_right_front".equals(maneuName)) {
	            action = 1;
	        } else if ("turn_right".equals(maneuName)) {
	            action = 2;
	        } else if ("turn_right_back".equals(maneuName)) {
	            action = 3;
	        } else if ("turn_back".equals(maneuName)) {
	            action = 4;
	        } else if ("turn_left_back".equals(maneuName)) {
	            action = 5;
	        } else if ("turn_left".equals(maneuName)) {
	            action = 6;
	        } else if ("turn_left_front".equals(maneuName)) {
	            action = 7;
	        } else if ("turn_ring".equals(maneuName)) {
	            // Example: "turn_ring" gives 8 and "turn_ring_out" gives 9, the codes running
	            // consecutively in chain order.
	            action = 8;
	        } else if ("turn_ring_out".equals(maneuName)) {
	            action = 9;
	        } else if ("turn_branch_center".equals(maneuName)) {
	            action = 10;
	        } else if ("turn_branch_right".equals(maneuName)) {
	            action = 11;
	        } else if ("turn_branch_left".equals(maneuName)) {
	            action = 12;
	        } else if ("turn_start".equals(maneuName)) {
	            action = 13;
	        } else if ("turn_dest".equals(maneuName)) {
	            action = 14;
	        } else if ("turn_left_side".equals(maneuName)) {
	            action = 15;
	        } else if ("turn_right_side".equals(maneuName)) {
	            action = 16;
	        } else if ("turn_left_side_main".equals(maneuName)) {
	            action = 17;
	        } else if ("turn_branch_left_straight".equals(maneuName)) {
	            action = 18;
	        } else if ("turn_right_side_main".equals(maneuName)) {
	            action = 19;
	        } else if ("turn_branch_right_straight".equals(maneuName)) {
	            action = 20;
	        } else if ("turn_left_side_ic".equals(maneuName)) {
	            action = 21;
	        } else if ("turn_right_side_ic".equals(maneuName)) {
	            action = 22;
	        } else if ("turn_via_1".equals(maneuName)) {
	            action = 23;
	        } else if ("turn_inferry".equals(maneuName)) {
	            action = 24;
	        } else if ("turn_tollgate".equals(maneuName)) {
	            action = 25;
	        } else if ("turn_left_2branch_left".equals(maneuName)) {
	            action = 26;
	        } else if ("turn_left_2branch_right".equals(maneuName)) {
	            action = 27;
	        } else if ("turn_left_3branch_left".equals(maneuName)) {
	            action = 28;
	        } else if ("turn_left_3branch_middle".equals(maneuName)) {
	            action = 29;
	        } else if ("turn_left_3branch_right".equals(maneuName)) {
	            action = 30;
	        } else if ("turn_right_2branch_left".equals(maneuName)) {
	            action = 31;
	        } else if ("turn_right_2branch_right".equals(maneuName)) {
	            action = 32;
	        } else if ("turn_right_3branch_left".equals(maneuName)) {
	            action = 33;
	        } else if ("turn_right_3branch_middle".equals(maneuName)) {
	            action = 34;
	        } else if ("turn_right_3branch_right".equals(maneuName)) {
	            // The last entries continue the sequence, so "turn_rf_2branch_right" gives the
	            // highest code, 39.
	            action = 35;
	        } else if ("turn_lf_2branch_left".equals(maneuName)) {
	            action = 36;
	        } else if ("turn_lf_2branch_right".equals(maneuName)) {
	            action = 37;
	        } else if ("turn_rf_2branch_left".equals(maneuName)) {
	            action = 38;
	        } else if ("turn_rf_2branch_right".equals(maneuName)) {
	            action = 39;
	        }

	    }
	    return action;
	}
}
