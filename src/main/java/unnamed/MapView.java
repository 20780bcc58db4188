/*
 * Draws a board of columns by rows cells as two staggered tiled layers: even-numbered rows go into
 * one layer, and odd-numbered rows go into a second layer shifted right and down. tick copies the
 * model's cell values into both layers whenever the model reports a change. paint draws the even
 * rows first and the odd rows over them. Both layers take their image and tile sizes from the
 * GameContext, which this view listens to. A resolution setting swaps the tile set, and one mode
 * and phase message recreates the layers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.TiledLayer;

public class MapView implements Animation, Drawable, MessageHandler
{
    /**
     * Source of the cells; only its change flag and getCell are read here.
     */
    private final GameModel2 state;
    /**
     * Holds rows 0, 2, 4 and so on; board row y sits at layer row y >> 1. With 7 board rows it has
     * 4 rows, the extra one for the odd count.
     */
    private TiledLayer  evenLayer;
    /**
     * Holds rows 1, 3, 5 and so on; with 7 board rows it has 3, and board row 5 lands at layer row
     * 2.
     */
    private TiledLayer  oddLayer;
    private final GameContext  world;
    /**
     * Cached board size, refreshed only by rebuildLayers.
     */
    private int         columns;
    private int         rows;

    public MapView(GameContext world, GameModel2 state)
    {
        this.world = world;
        this.world.addListener(this);
        this.state = state;
        this.columns    = this.world.getCols();
        this.rows       = this.world.getRows();
        // Tiles are getResolution() wide and getCellSize() + 2 high, for both layers.
        this.evenLayer  = new TiledLayer(this.columns,
                                     (this.rows >> 1) +
                                         (this.rows % 2 == 1 ? 1 : 0),
                                         this.world.getImage(),
                                         this.world.getResolution(),
                                         this.world.getCellSize() + 2);
        this.oddLayer   = new TiledLayer(this.columns,
                                         this.rows >> 1,
                                         this.world.getImage(),
                                         this.world.getResolution(),
                                         this.world.getCellSize() + 2);
        this.evenLayer.setPosition(0, 0);
        // The odd layer is offset by half a tile across and by getCellSize()/2 + 1 down. It must
        // match the offset used in onText and rebuildLayers.
        this.oddLayer.setPosition(this.world.getResolution() / 2,
                                     this.world.getCellSize() / 2 + 1);
    }

    /**
     * Rewrites every cell of both layers, but only while the model's change flag is set;
     * subtileOffset is not read. Model values are mapped through BoardConstants.tileIndices, so
     * each value must be a valid index into that table.
     */
    public void tick(int subtileOffset)
    {
        int x;
        int y;
        if(state.isChanged()){
            for(x = 0; x < columns; x++){
                for(y = 0; y < rows; y++){
                    if(y % 2 == 0){
                        byte tileType  = state.getCell(x, y);
                        evenLayer.setCell(x, y >> 1,
                                          BoardConstants.tileIndices[tileType]);
                    }else if(x != columns - 1){
                        byte tileType  = state.getCell(x, y);
                        oddLayer.setCell(x, y >> 1,
                                         BoardConstants.tileIndices[tileType]);
                    }
                }
            }
        }
    }

    public void paint(Graphics g)
    {
        evenLayer.paint(g);
        oddLayer.paint(g);
    }

    // The board is shown only in these game states.
    public boolean isVisible()
    {
        switch(world.getPhase()){
            case 103:
            case 104:
            case 105:
            case 106:
                return (true);
            default:
                return (false);
        }
    }

    public void onMessage(byte mode, byte phase, byte previousMode, byte previousPhase)
    {
        // The previous mode and phase are not consulted, and every other message is ignored.
        if(mode == 4){
            switch(phase){
                case 101:
                    rebuildLayers();
                    break;
            }
        }
    }

    /**
     * Reacts only to the RESOLUTION setting. value and previousValue are not read; the new sizes
     * come from the context instead.
     */
    public void onText(String name, String value, String previousValue)
    {
        if(name != null && name.equals("RESOLUTION")){
            this.evenLayer.setStaticTileSet(world.getImage(),
                                            world.getResolution(),
                                            world.getCellSize() + 2);
            this.oddLayer.setStaticTileSet(world.getImage(),
                                           world.getResolution(),
                                           world.getCellSize() + 2);
            this.evenLayer.setPosition(0, 0);
            this.oddLayer.setPosition(world.getResolution() / 2,
                                      world.getCellSize() / 2 + 1);
        }
    }

    /**
     * Layers are recreated only when the column count differs from evenLayer's; a change in the
     * row count alone keeps the old layers. New layers have no cells set until a tick runs with
     * the model's change flag set.
     */
    private void rebuildLayers()
    {
        this.columns   = world.getCols();
        this.rows      = world.getRows();
        if(columns != evenLayer.getColumns()){
            this.evenLayer  = new TiledLayer(columns,
                                             (rows >> 1) +
                                                 (rows % 2 == 1 ? 1 : 0),
                                             world.getImage(),
                                             world.getResolution(),
                                             world.getCellSize() + 2);
            oddLayer   = new TiledLayer(columns,
                                        rows >> 1,
                                        world.getImage(),
                                        world.getResolution(),
                                        world.getCellSize() + 2);
            this.evenLayer.setPosition(0, 0);
            this.oddLayer.setPosition(world.getResolution() / 2,
                                      world.getCellSize() / 2 + 1);
        }
    }
}
