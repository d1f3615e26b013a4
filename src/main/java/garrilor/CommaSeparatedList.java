package garrilor;

import java.util.ArrayList;
import java.util.Iterator;

/**
* This is a class made to handle comma separated list and perform some basic list functions on them.
*/

public class CommaSeparatedList
{
    public static final String COPYRIGHT_NOTICE = "(c) Copyright IBM Corporation 2005, 2009";
    /**
    * The SCCS source identifier.
    */
    public static final String SCCSID =
        "@(#) com.ibm.mq.tools.ras/src/garrilor/CommaSeparatedList.java, clienttools, k701, k701-112-140304  1.2.1.2 10/02/09 11:51:18";
    public static final String LONG_COPYRIGHT_STRING = "Licensed Materials - Property of IBM " +
                                                        "63H9336 " +
                                                        "(c) Copyright IBM Corp. 2005, 2008. " +
                                                        "All Rights Reserved. " +
                                                        "US Government Users Restricted Rights - " +
                                                        "Use, duplication or disclosure " +
                                                        "restricted by GSA ADP Schedule Contract with " +
                                                        "IBM Corp.";

    private ArrayList items;
  
	/**
	 * Splits on commas and swallows the whitespace around each one. For example "QM1 , QM2" gives
	 * ["QM1","QM2"]. Leading and trailing blanks of the whole string are kept, and an empty string
	 * gives one empty item.
	 */
	public CommaSeparatedList(String list)
    {
        items = new ArrayList();

        String[] tokens = list.split("\\s*,\\s*");

        for (int i=0; i<tokens.length; i++)
        {
            items.add(tokens[i]);
        }
    }

    public Iterator iterator()
    {
        return items.iterator();
    }
    /**
    * <p>
    * Checks whether any value of the supplied comma separated list is in this list,
    * ignoring case and surrounding whitespace.
    * </p>
    * @param   commaSeparatedList  the values to look for
    */
    public boolean listContains(String commaSeparatedList)
    {
        // The supplied list is split on bare commas, so both sides are trimmed before a
        // case-insensitive compare. Any single match returns true.
        String[] suppliedList = commaSeparatedList.split(",");
        String currentVal;
        String suppliedVal;

        for(int i = 0;i < items.size();i++)
        {
            currentVal = (String) items.get(i);

            for (int j = 0;j < suppliedList.length;j++)
            {
                suppliedVal = suppliedList[j];

                if (currentVal.trim().equalsIgnoreCase(suppliedVal.trim()))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
