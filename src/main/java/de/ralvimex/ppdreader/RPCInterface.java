/*
 * Dispatches RPC requests. Only the "OPEN" command is handled: its argument array is turned into
 * strings and passed to the entry point of either a PPDReader or a PPDSelect, depending on whether
 * any argument starts with "--installDevice". Each of the two is created on first use and reused
 * by later requests on this instance. Any other command returns an RPCError carrying -1 and the
 * command name.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.server.RPCError;
import de.ralvimex.server.RPCService;
import de.ralvimex.server.RPCSocket;

/**
 * RPC-Interface zu PPDReader und PPDSelect.
 */

public class RPCInterface implements RPCService, PPD_ReaderConstants
{
	/**
	 * Created by the first OPEN request that needs it and kept for the lifetime of this instance.
	 */
	private PPDReader ppdReader = null;
	private PPDSelect ppdSelect = null;

	private static final String rcsID = "$Header: /cvs/bits/java/de/ralvimex/ppdreader/RPCInterface.java,v 1.5 2000-07-13 10:33:31 dev1 Exp $";

	private RPCSocket connection_m;

	public void setConnection(RPCSocket connection, Object arg)
	{
		System.out.println("PPDReader.setConnection()");
		this.connection_m = connection;
	} // public void setConnection( RPCSocket connection, Object arg )

	public void close()
	{
		System.out.println("PPDReader.close()");
	} // public void close()

	public Object handleRequest(String cmd, Object arg, boolean waiting)
	{
		System.out.println("RPCInterface.handleRequest(" + cmd + ")");
		// Result used unless an entry point is reached.
		Object retVal = new RPCError( -1, cmd);

		if (cmd.equals( "OPEN" ) )
		{
			boolean hasInstall = false;
			String[] argvector;
			int i;

			// Feststellen, ob PPDReader oder PPDSelect benoetigt wird, anhand
			// von "--installDevice"

			Object[] args = (Object[]) arg;
			// arg must be an Object[] whose elements are Strings, otherwise the casts throw
			// ClassCastException. The match is by prefix, so {"--installDevice=x", "a.ppd"} routes
			// the request to PPDReader.
			argvector = new String[ args.length ];
			for (i = 0; i < args.length; i++)
			{
				argvector[ i ] = (String) args[ i ];
				if (argvector[ i ].startsWith ("--installDevice"))
					hasInstall = true;
			}
			if (hasInstall)
			{
				if (ppdReader == null)
					ppdReader = new PPDReader();
				retVal = ppdReader.EntryPoint (argvector);
			}
			else
			 {
				if (ppdSelect == null)
					ppdSelect = new PPDSelect();
				retVal = ppdSelect.EntryPoint (argvector);
			}
		}
		else
		{
			System.out.println("RPCInterface..handleRequest(" + cmd + ").unknown.");
			retVal = new RPCError( -1, cmd );
		}

		System.out.println("RPCInterface.handleRequest(" + cmd + ").return.");

		return retVal;
	} // handleRequest(String cmd, Object arg, boolean waiting)
}
