/*
 * Grid path search for one owner sprite over the world's tile map. The constructor builds one
 * reusable PathNode per tile. findPath clears the shared open and closed lists, then expands the
 * cheapest open node until it expands the target tile or runs out of open nodes. It returns the
 * path traced through parent links. cheapestNode supplies each next node by a linear scan, so each
 * step costs time in proportion to the open list's size.
 */
import java.util.Vector;

public class PathFinder {
   GameWorld world;
   AnimatedSprite owner;
   PathNode[][] nodes;
   Vector openNodes = new Vector();
   Vector closedNodes = new Vector();

   public PathFinder(GameWorld world, AnimatedSprite owner) {
      this.world = world;
      this.owner = owner;
      // Indexed [column][row], that is nodes[x][y].
      this.nodes = new PathNode[world.tileMap.columns][world.tileMap.rows];

      for(byte column = 0; column < world.tileMap.columns; ++column) {
         for(byte row = 0; row < world.tileMap.rows; ++row) {
            this.nodes[column][row] = new PathNode(column, row);
         }
      }

   }

   // A* search over the tile grid. The returned path runs from the target back
   // towards the start, the start tile itself excluded.
   public int[][] findPath(int startX, int startY, int targetX, int targetY) {
      // OR-ing the four coordinates keeps the sign bit if any of them is negative, so this holds
      // only when all are zero or more; otherwise null is returned.
      if((startX | startY | targetX | targetY) >= 0) {
         this.openNodes.removeAllElements();
         this.closedNodes.removeAllElements();
         // Node fields are not cleared between calls; a node's cost and parent are overwritten
         // when it first enters the open list. The start's parent points to itself to mark the
         // root.
         PathNode start = this.nodes[startX][startY];
         start.costSoFar = 0;
         start.heuristic = Math.abs(start.tileX - targetX) + Math.abs(start.tileY - targetY);
         start.totalCost = start.costSoFar + start.heuristic;
         start.parent = start;
         this.openNodes.addElement(start);
         int[][] path = null;
         int[][] directions = new int[][]{{0, -1}, {-1, 0}, {1, 0}, {0, 1}};

         while(true) {
            try {
               PathNode current = this.cheapestNode(this.openNodes);
               this.openNodes.removeElement(current);
               this.closedNodes.addElement(current);

               for(int direction = 0; direction < directions.length; ++direction) {
                  // Tiles on the outermost row or column are never entered; only tiles 1 to size
                  // minus 2 are searched.
                  if(current.tileY + directions[direction][1] >= 1 && current.tileY + directions[direction][1] <= this.world.tileMap.rows - 2 && current.tileX + directions[direction][0] >= 1 && current.tileX + directions[direction][0] <= this.world.tileMap.columns - 2) {
                     PathNode neighbor = this.nodes[current.tileX + directions[direction][0]][current.tileY + directions[direction][1]];
                     // Closed tiles and tiles where world.isBlocked is nonzero are skipped.
                     if(!this.closedNodes.contains(neighbor) && this.world.isBlocked(neighbor.tileX, neighbor.tileY) == 0) {
                        // Each orthogonal step adds 16, while the heuristic counts tiles. From
                        // start (5, 5) to target (2, 3), stepping left to (4, 5) gives cost 16,
                        // heuristic 4 and total 20.
                        int cost = current.costSoFar;
                        if(directions[direction][0] == 0 || directions[direction][1] == 0) {
                           cost += 16;
                        } else {
                           cost += 32;
                        }

                        if(!this.openNodes.contains(neighbor)) {
                           this.openNodes.addElement(neighbor);
                           neighbor.parent = current;
                           neighbor.costSoFar = cost;
                           neighbor.heuristic = Math.abs(neighbor.tileX - targetX) + Math.abs(neighbor.tileY - targetY);
                           neighbor.totalCost = neighbor.costSoFar + neighbor.heuristic;
                        } else if(cost < neighbor.costSoFar) {
                           neighbor.parent = current;
                           neighbor.costSoFar = cost;
                           neighbor.heuristic = Math.abs(neighbor.tileX - targetX) + Math.abs(neighbor.tileY - targetY);
                           neighbor.totalCost = neighbor.costSoFar + neighbor.heuristic;
                        }
                     }
                  }
               }

               // The target is recognised only when it is taken as current, after its neighbours
               // have been expanded.
               if(current.tileX == targetX && current.tileY == targetY) {
                  Vector xs = new Vector();
                  Vector ys = new Vector();

                  while(GameCanvas.soundEnabled && (current.tileX != startX || current.tileY != startY) && current.parent != current) {
                     xs.addElement(new Integer(current.tileX));
                     ys.addElement(new Integer(current.tileY));
                     current = current.parent;
                  }

                  path = new int[xs.size()][2];

                  for(int step = 0; step < xs.size(); ++step) {
                     path[step][0] = ((Integer)xs.elementAt(step)).intValue();
                     path[step][1] = ((Integer)ys.elementAt(step)).intValue();
                  }

                  if(xs != null) {
                     xs = null;
                  }

                  if(ys != null) {
                     ys = null;
                  }

                  return path;
               }

               // The open list ran out without reaching the target, and path is still null.
               if(this.openNodes.isEmpty()) {
                  return path;
               }
            } catch (Exception e) {
               // Any exception in the loop is printed and ends the search with path, which is
               // still null at that point.
               e.printStackTrace();
               return path;
            }

            if(!GameCanvas.soundEnabled) {
               return path;
            }
         }
      }

      return null;
   }

   public PathNode cheapestNode(Vector candidates) {
      PathNode cheapest = null;
      int lowestCost = Integer.MAX_VALUE;

      // Strict comparison keeps the first of equally cheap nodes; an empty list yields null.
      for(int index = 0; index < candidates.size(); ++index) {
         int cost = ((PathNode)candidates.elementAt(index)).totalCost;
         if(lowestCost > cost) {
            cheapest = (PathNode)candidates.elementAt(index);
            lowestCost = cost;
         }
      }

      return cheapest;
   }

   public void scanCheapest(Vector candidates) {
      Object cheapest = null;
      int lowestCost = Integer.MAX_VALUE;

      for(int index = 0; index < candidates.size(); ++index) {
         int cost = ((PathNode)candidates.elementAt(index)).totalCost;
         if(lowestCost > cost) {
            cheapest = (PathNode)candidates.elementAt(index);
            lowestCost = cost;
         }
      }

   }

   /**
    * Per-tile search record; totalCost is costSoFar plus heuristic and is what cheapestNode
    * compares.
    */
   class PathNode {
      public int tileX;
      public int tileY;
      public PathNode parent;
      public int costSoFar = 0;
      public int heuristic = 0;
      public int totalCost = 0;

      public PathNode(int tileX, int tileY) {
         this.tileX = tileX;
         this.tileY = tileY;
      }
   }
}
