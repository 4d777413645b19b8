/*
 * Loads a per-organ settings table from a text resource and, on each call to updateOrgans, runs
 * every map organ through the behaviour chosen by its type. Type 0 organs are reset, type 1 organs
 * react to the player's hit box, type 2 blocks are pushed by the player, and type 3 switches stop
 * when a type 2 block covers them. Type 4 gates open once their listed organs have all stopped,
 * and type 5 traps cycle and hurt the player. canMove decides whether a pushed block may shift,
 * and isOrganOpen reads the shared openedOrgans list of (mapId, organId) pairs that type 4 gates
 * write to.
 */
import java.util.Vector;

public class OrganUpdater
{
  GameWorld game;
  // per organ: type, ani, stop, dead, magic, wait, hurt (-1 when absent)
  int[][] organData = null;

  public OrganUpdater(GameWorld gameWorld)
  {
    game = gameWorld;
  }

  public void loadOrgans()
  {
    // The text is expected to start with "@count=N" ended by CRLF, followed by N records of
    // "@key=value|" fields in the fixed order type, ani, stop, dead, and then the optional magic,
    // wait and hurt.
    String s = game.canvas.readResourceText("/option/organ.txt");

    int i = 0;
    int j = 0;
    int k = 0;
    i = s.indexOf("@count=", j);
    j = s.indexOf("=", i);
    // k ends up at the CRLF, so the first record's "@type" search starts after the count line.
    k = s.indexOf("\r\n", j);
    int count = Integer.parseInt(s.substring(j + 1, k));
    organData = new int[count][7];
    int next = 0;
    for (int i1 = 0; i1 < organData.length; i1++)
    {
      i = s.indexOf("@type", k);
      // next marks where the following record begins, or is -1 for the last record; the optional
      // keys below are only accepted if they appear before it.
      next = s.indexOf("@type", i + 1);
      j = s.indexOf("=", i);
      k = s.indexOf("|", j + 1);
      organData[i1][0] = Integer.parseInt(s.substring(j + 1, k));

      // Each search resumes from j, the '=' of the previous key, so keys are read in order and one
      // record's values never come from an earlier record.
      i = s.indexOf("@ani", j);
      j = s.indexOf("=", i);
      k = s.indexOf("|", j + 1);
      organData[i1][1] = Integer.parseInt(s.substring(j + 1, k));

      i = s.indexOf("@stop", j);
      j = s.indexOf("=", i);
      k = s.indexOf("|", j + 1);
      organData[i1][2] = Integer.parseInt(s.substring(j + 1, k));

      i = s.indexOf("@dead", j);
      j = s.indexOf("=", i);
      k = s.indexOf("|", j + 1);
      organData[i1][3] = Integer.parseInt(s.substring(j + 1, k));

      //是否有magic
      if (((s.indexOf("@magic", j) <= next) || (next == -1)) 
             && (s.indexOf("@magic", j) != -1))
      {
        i = s.indexOf("@magic", j);
        j = s.indexOf("=", i);
        k = s.indexOf("|", j + 1);
        organData[i1][4] = Integer.parseInt(s.substring(j + 1, k));
      } else
      {
        organData[i1][4] = -1;
      }

      //wait or not
      if (((s.indexOf("@wait", j) <= next) || (next == -1)) 
             && (s.indexOf("@wait", j) != -1))
      {
        i = s.indexOf("@wait", j);
        j = s.indexOf("=", i);
        k = s.indexOf("|", j + 1);
        organData[i1][5] = Integer.parseInt(s.substring(j + 1, k));
      } else
      {
        organData[i1][5] = -1;
      }

      //hurt or not
      if (((s.indexOf("@hurt", j) <= next) || (next == -1)) 
             && (s.indexOf("@hurt", j) != -1))
      {
        i = s.indexOf("@hurt", j);
        j = s.indexOf("=", i);
        k = s.indexOf("|", j + 1);
        organData[i1][6] = Integer.parseInt(s.substring(j + 1, k));
      } else
      {
        organData[i1][6] = -1;
      }
    }
  }

  /**
   * This does a linear scan of game.organs and returns a new Vector on each call, so the result is
   * a snapshot taken at the time of the call.
   */
  public Vector organsOfType(int type)
  {
    int j = game.organs.size();
    Vector vector = new Vector(3, 3);
    for (int i = 0; i < j; i++)
    {
      Organ organ = (Organ) game.organs.elementAt(i);
      if (organ.type == type)
      {
        vector.addElement(organ);
      }
    }

    return vector;
  }

  public boolean isOrganOpen(int mapId, int organId)
  {
    int i = game.openedOrgans.size();
    for (int j = 0; j < i; j++)
    {
      // Each entry is an int[2] pair of {mapId, organId}, as added by the type 4 branch of
      // updateOrgans.
      int entry[] = (int[]) game.openedOrgans.elementAt(j);
      if (entry[0] == mapId && entry[1] == organId)
      {
        return true;
      }
    }

    return false;
  }

  public void updateOrgans()
  {
    // The player's body box and hit box are moved from animation-local coordinates to world
    // coordinates by adding the player's position; the hit box may be null, so only it is guarded.
    Rect bodyPlayer = Animation.getBodyBox(game.animations.getAnimation(game.player.animId, game.player.animKind), game.player.facing, game.player.frameIndex);
    bodyPlayer.x += game.player.x;
    bodyPlayer.y += game.player.y;
    // This is set when the player's next step touches a type 2 block; after the loop it decides
    // whether the player's push state is cleared.
    boolean collisionOccurred = false;
    Rect organBody;
    Organ organ;
    Rect playerHitBox = Animation.getHitBox(game.animations.getAnimation(game.player.animId, game.player.animKind), game.player.facing, game.player.frameIndex);
    if (playerHitBox != null)
    {
      playerHitBox.x += game.player.x;
      playerHitBox.y += game.player.y;
    }

    // Type 2 blocks are collected once, before the loop, for the type 3 overlap test.
    Vector vector = organsOfType(2);
    // The count is cached and reduced by hand when a type 1 organ is removed.
    int count = game.organs.size();
    for (int i = 0; i < count; i++)
    {
      organ = (Organ) game.organs.elementAt(i);
      organBody = Animation.getBodyBox(game.animations.getAnimation(organ.animId, organ.animKind), organ.facing, organ.frameIndex);
      if (organBody != null)
      {
        organBody.x += organ.x;
        organBody.y += organ.y;
      }
      int dx = 0;
      int dy = 0;
      boolean hit;
      switch (organ.type)
      {
        default:
          break;

        case 0:
          // A type 0 organ has started cleared on every call.
          organ.started = false;
          break;

        case 1:
          if (!organ.started || !ImageUtil.intersects(playerHitBox, organBody))
          {
            break;
          }
          // With deadMode 0 the organ stays in the list but plays direction 1 holding its last
          // frame and stops blocking; with any other value it is deleted.
          if (organ.deadMode == 0)
          {
            organ.setDirection(1, 0, -1);
            organ.holdLastFrame = true;
            organ.started = false;
            organ.solid = false;
            break;
          } else
          {
            game.organs.removeElementAt(i);
            count--;
            // Stepping i back keeps the element that shifted into slot i from being skipped, and
            // continue skips organ.update() for the removed organ.
            i--;
            continue;
          }

        case 2:
        {
          dx = 0;
          dy = 0;
          // Facings 0 to 3 are treated as up, down, left and right, giving the player's next step;
          // for example, facing 3 at speed 4 gives dx = 4 and dy = 0.
          switch (game.player.getFacing())
          {
            case 0:
              dy -= game.player.speed;
              break;

            case 1:
              dy += game.player.speed;
              break;

            case 2:
              dx -= game.player.speed;
              break;

            case 3:
              dx += game.player.speed;
              break;
          }
          if (ImageUtil.intersects(bodyPlayer.x + dx, bodyPlayer.y + dy, bodyPlayer.width, bodyPlayer.height, organBody.x, organBody.y, organBody.width, organBody.height))
          {
            if (!game.player.isInGroup(9))
            {
              // The player is only switched to direction group 9 if not already in it, so the
              // animation is not restarted on every call.
              game.player.setDirection(game.player.getFacing(), 9, -1);
            }
            collisionOccurred = true;

            // The block moves by the same speed and direction as the player, but only when canMove
            // allows it.
            if (canMove(organ.id, organBody, game.player.getFacing(), game.player.speed))
            {
              switch (game.player.getFacing())
              {
                case 0:
                  organ.y -= game.player.speed;
                  break;

                case 1:
                  organ.y += game.player.speed;
                  break;

                case 2:
                  organ.x -= game.player.speed;
                  break;

                case 3:
                  organ.x += game.player.speed;
                  break;
              }
            }
          }
          break;
        }

        case 3:
        {
          if (!organ.started)
          {
            break;
          }
          hit = false;
          int c2 = vector.size();
          for (int k1 = 0; k1 < c2; k1++)
          {
            Organ other = (Organ) vector.elementAt(k1);
            Rect otherBody = Animation.getBodyBox(game.animations.getAnimation(other.animId, other.animKind), other.facing, other.frameIndex);
            otherBody.x += other.x;
            otherBody.y += other.y;
            // An overlapping type 2 block and this switch both get started set to false, and the
            // search stops at the first block found.
            if (ImageUtil.intersects(otherBody, organBody))
            {
              hit = true;
              other.started = false;
              break;
            }
          }

          if (hit)
          {
            organ.started = false;
          } else
          {
            organ.started = true;
          }
          break;
        }

        case 4:
        {
          if (!organ.started)
          {
            break;
          }
          dx = 0;
          int c2 = game.organs.size();
          int metCount = 0;
          // metCount counts the stopped organs whose id appears in condition; the inner break
          // counts each organ at most once. For example, with condition {7, 9} and organs 7 and 9
          // both stopped, metCount is 2 and the gate opens.
          for (int k1 = 0; k1 < c2; k1++)
          {
            Organ other = (Organ) game.organs.elementAt(k1);
            if (other.started)
            {
              continue;
            }
            for (int j2 = 0; j2 < organ.condition.length; j2++)
            {
              if (organ.condition[j2] == other.id)
              {
                metCount++;
                break;
              }
            }
          }
          if (metCount == organ.condition.length)
          {
            if (organ.started)
            {
              organ.setDirection(1, 0, 1);
              organ.queueMove(2, 0, -1);
              organ.solid = false;
            }
            organ.started = false;
            // The pair is added only once, so a gate that stays open does not fill openedOrgans
            // with duplicates.
            if (!isOrganOpen(game.currentMapId, organ.id))
            {
              int pair[] = {
                game.currentMapId, organ.id
              };
              game.openedOrgans.addElement(pair);
            }
          } else
          {
            if (!organ.started)
            {
              organ.setDirection(2, 0, 1);
              organ.queueMove(0, 0, -1);
              organ.solid = true;
            }
            organ.started = true;
          }
          break;
        }

        case 5:
        {
          if (!organ.started)
          {
            break;
          }
          int c2 = game.organs.size();
          int metCount = 0;
          for (int k1 = 0; k1 < c2; k1++)
          {
            Organ other = (Organ) game.organs.elementAt(k1);
            if (other.started)
            {
              continue;
            }
            for (int j2 = 0; j2 < organ.condition.length; j2++)
            {
              if (organ.condition[j2] == other.id)
              {
                metCount++;
                break;
              }
            }
          }
          // When every listed organ has stopped, the trap is set to direction 0 and the break
          // skips both the cycling and the damage check.
          if (metCount == organ.condition.length)
          {
            organ.setDirection(0, 0, -1);
            break;
          }
          // At rest (facing 0) the trap fires on ticks that are multiples of interval; for
          // example, with an interval of 30 it fires on ticks 0, 30 and 60. Once fired (facing 1),
          // it returns to rest after isLastStepAfter(1).
          if (organ.facing == 0 && game.tick % organ.interval == 0)
          {
            organ.setDirection(1, 0, 1);
          } else
          if (organ.facing == 1 && organ.isLastStepAfter(1))
          {
            organ.setDirection(0, 0, -1);
          }
          // the active trap damages the player on contact
          if (organ.facing == 1 && organ.frameIndex == 1 && ImageUtil.intersects(bodyPlayer, organBody) && game.player.hitCount == 0)
          {
            if (game.player.hp <= 0)
            {
              // Returning here ends the whole update, so the remaining organs are not updated and
              // the push-state reset below does not run.
              return;
            }
            int damage = organ.hurt;
            game.player.takeHit();
            game.player.hp -= damage;
            game.player.pushDamage(damage);
            if (game.player.hp <= 0)
            {
              game.player.killed = true;
              game.player.holdLastFrame = true;
            }
          }
          break;
        }
      }
      // Every organ still in the list advances its own animation or movement here.
      organ.update();
    }

    if (game.player.isInGroup(9) && !collisionOccurred)
    {
      // If the player is still in push group 9 but touched no block this call, their direction is
      // returned to normal.
      game.player.normalizeDirection();
    }
  }

  /**
   * direction uses the same 0 to 3 mapping as the player facing in updateOrgans; body is the
   * block's world-space rectangle before the move.
   */
  public boolean canMove(int kind, Rect body, int direction, int step)
  {
    int newX = body.x;
    int newY = body.y;
    switch (direction)
    {
      case 0:
        newY -= step;
        break;

      case 1:
        newY += step;
        break;

      case 2:
        newX -= step;
        break;

      case 3:
        newX += step;
        break;
    }
    int total = game.organs.size();
    for (int k1 = 0; k1 < total; k1++)
    {
      Organ organ = (Organ) game.organs.elementAt(k1);
      // Only type 1 and type 4 organs can block a push, and the test uses each one's body grown by
      // 4 pixels on every side; for example, a 32x32 body at (100,100) is tested as 40x40 at
      // (96,96).
      if (organ.type != 1 && organ.type != 4)
      {
        continue;
      }
      Rect organBody = Animation.getBodyBox(game.animations.getAnimation(organ.animId, organ.animKind), organ.facing, organ.frameIndex);
      if (organBody != null)
      {
        organBody.x += organ.x;
        organBody.y += organ.y;
        // This overlap is tested against the block's current rectangle, not the moved one.
        if (ImageUtil.intersects(body.x, body.y, body.width, body.height, organBody.x - 4, organBody.y - 4, organBody.width + 8, organBody.height + 8))
        {
          return false;
        }
      }
    }

    // The tile check uses the moved rectangle; any covered cell outside the map columns or rows
    // rejects the move.
    int cells[][] = game.coveredCells(newX, newY, body.width, body.height);
    for (int c = 0; c < cells.length; c++)
    {
      if (cells[c][0] < 0 || cells[c][0] >= game.tileMap.columns || cells[c][1] < 0 || cells[c][1] >= game.tileMap.rows)
      {
        return false;
      }
      // Every layer except the last is checked, indexed by column and then row; an empty tile on
      // layer 0 or any tile with non-zero collision rejects the move.
      for (int layer = 0; layer < game.tileMap.layerTiles.length - 1; layer++)
      {
        short tile = game.tileMap.layerTiles[layer][cells[c][0]][cells[c][1]];
        if (layer == 0 && tile == 0)
        {
          return false;
        }
        if (game.tileMap.collisionOf(tile) != 0)
        {
          return false;
        }
      }

    }

    return true;
  }
}
