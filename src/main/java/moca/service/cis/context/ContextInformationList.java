package moca.service.cis.context;

import java.util.ArrayList;

/**
 * <p>Title: ContextInformationList</p>
 * <p>Description: A list of ContextInformation elements, as an attribute such as
 * "attr=[[a=1#b=2][a=3#b=4]]" is parsed into.</p>
 */
public class ContextInformationList extends ArrayList {
}
