/*
 * Runs JUnit suites with the text runner: a numeric first argument (1, 2 or 3) selects one suite,
 * and with no arguments suites 1 and 2 run in turn.
 */
package com.portal.amt;

import junit.framework.Test;
import junit.textui.TestRunner;

public class TestDriver {
	public static void main(String[] args) {
		Test t = null;
		if(args != null && args.length > 0) {
			// A non-numeric first argument makes Integer.valueOf throw NumberFormatException
			// before any suite runs.
			switch (Integer.valueOf(args[0]).intValue()) {
			case 1:
			    t = AccountSearchSpecTest.suite();
				break;
			case 2:
			    t = GetoptTest.suite();
				break;
			case 3:
			    t = GenerateEventTest.suite();
				break;
			default:
				System.out.println("Invalid option");
				return;
			}
			TestRunner.run(t);
		} else {
			TestRunner.run(AccountSearchSpecTest.suite());
			TestRunner.run(GetoptTest.suite());
		}
	}
}
