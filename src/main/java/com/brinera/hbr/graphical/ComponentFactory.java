/*
 * Maps a graphical component type code to a new, default-constructed component object. Start and
 * End codes get no object and yield null. The four data operations and the global range get their
 * own classes, and every other code becomes a MethodComponent that carries that code.
 */
package com.brinera.hbr.graphical;

public class ComponentFactory
{
    public ComponentFactory()
    {
    }

    public static GraphicalComponent makeComponent(int type)
    {
        // Stays null for Start and End, so a null return means one of those two types.
        GraphicalComponent retVal = null;

        switch (type)
        {
            case GraphicalComponent.Start : case GraphicalComponent.End :
            {
                // no component is created for these types
                break;
            }

            case GraphicalComponent.Aggregate_Data :
            {
                retVal = new AggComponent();
                break;
            }
            case GraphicalComponent.Clear_Data :
            {
                retVal = new ClearDataComponent();
                break;
            }
            case GraphicalComponent.Copy_Data :
            {
                retVal = new CopyDataComponent();
                break;
            }
            case GraphicalComponent.Create_Blocks :
            {
                retVal = new CreateBlocksComponent();
                break;
            }
           
            case GraphicalComponent.GlobalRangeType :
            {
                retVal = new GlobalComponent();
                break;
            }
            default :
            {
                //all other types are method components
                retVal = new MethodComponent(type);
                break;
            }
        }

        return retVal;
    }

}
