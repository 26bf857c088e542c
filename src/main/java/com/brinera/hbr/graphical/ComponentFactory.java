package com.brinera.hbr.graphical;

public class ComponentFactory
{
    public ComponentFactory()
    {
    }

    /**
     * Maps a component type code to a new component. Codes 2 to 5 and 17 match the codes the
     * component constructors pass to their superclass.
     */
    public static GraphicalComponent makeComponent(int type)
    {
        GraphicalComponent retVal = null;

        switch (type)
        {
            // Returns null for these codes, so callers must handle a null result.
            case 0 : case 1 :
            {
                // no component is created for these types
                break;
            }

            case 2 :
            {
                retVal = new AggComponent();
                break;
            }
            case 4 :
            {
                retVal = new ClearDataComponent();
                break;
            }
            case 3 :
            {
                retVal = new CopyDataComponent();
                break;
            }
            case 5 :
            {
                retVal = new CreateBlocksComponent();
                break;
            }
           
            case 17 :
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
