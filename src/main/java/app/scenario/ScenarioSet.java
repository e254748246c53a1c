/*
 * Loads count simple scenarios into scenarios, from files named survival_1 upward by default,
 * timed_ for mode 3 or zen_ for mode 4.
 */
package app.scenario;

import java.util.Vector;

public final class ScenarioSet
{
	public Vector scenarios = null;
	
	public static int count = 4;

	public ScenarioSet(int mode)
	{
		scenarios = new Vector(ScenarioSet.count);
		String file = "";
		for(int i = 0; i < ScenarioSet.count; ++i)
		{
			file = "/survival_" + (i + 1) + ".txt";
			
			if(mode == 3)
			{
				file = "/timed_" + (i + 1) + ".txt";
			}
			if(mode == 4)
			{
				file = "/zen_" + (i + 1) + ".txt";
			}
			
			Scenario scenario = new Scenario();
			// The load result is ignored, so a file that fails to load still adds a Scenario.
			scenario.loadSimpleScenario(file);
			scenarios.addElement(scenario);
		}
	}
}
