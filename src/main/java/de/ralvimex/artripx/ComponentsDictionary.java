/*
 * Maps rip parameter names to their editor panels, creating each panel on first request according
 * to the parameter's type and caching it in the underlying Hashtable.
 */
package de.ralvimex.artripx;

import de.ralvimex.artripx.panel.GenericPanel;
import de.ralvimex.artripx.panel.TogglePanel;
import de.ralvimex.rip.RipParameter;
import de.ralvimex.rip.RipParameterDict;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSName;

import java.util.Hashtable;

import javax.swing.JComponent;

public class ComponentsDictionary extends Hashtable{

	private RipParameterDict jawsParameterDict;
	private ARXMediator mediator;

	public ComponentsDictionary(ARXMediator mediator, RipParameterDict jawsParameterDict)
	{
		this.mediator = mediator;
		this.jawsParameterDict = jawsParameterDict;
	}
	
	/**
	 * Keys must be Strings. A cached panel is returned as it is; otherwise the parameter is looked
	 * up in jawsParameterDict, where a PSBool parameter gets a TogglePanel and any other gets a
	 * GenericPanel. The new panel is stored so later calls return the same instance, and unknown
	 * names give null.
	 */
	@Override
	synchronized public Object get(Object key)
	{
		if(super.containsKey(key))
		{
			return super.get(key);
		}
		else
		{
			PSName parameterKey = new PSName((String)key);
			RipParameter parameter = jawsParameterDict.getParameter(parameterKey);
			
			if(parameter != null)
			{
				JComponent result;

				if(parameter.getType() == PSBool.class)
					result = new TogglePanel(mediator,parameter);
				else
					result = new GenericPanel(mediator, parameter);
					
				super.put(key, result);
				return result;
			}
		}

		return null;
	}
	

	/**
	 * Reports true for a known parameter name even before its panel exists, without creating one.
	 */
	@Override
	synchronized public boolean containsKey(Object key)
	{
		if(super.containsKey(key))
		{
			return true;
		}
		else
		{
			PSName parameterKey = new PSName((String)key);
			RipParameter parameter = jawsParameterDict.getParameter(parameterKey);
			
			if(parameter != null)
			{
				return true;
			}
		}

		return false;
	}
}
