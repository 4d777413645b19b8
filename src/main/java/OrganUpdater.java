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
    String s = game.canvas.readResourceText("/option/organ.txt");

    int i = 0;
    int j = 0;
    int k = 0;
    i = s.indexOf("@count=", j);
    j = s.indexOf("=", i);
    k = s.indexOf("\r\n", j);
    int cnt = Integer.parseInt(s.substring(j + 1, k));
    organData = new int[cnt][7];
    int next = 0;
    for (int i1 = 0; i1 < organData.length; i1++)
    {
      i = s.indexOf("@type", k);
      next = s.indexOf("@type", i + 1);
      j = s.indexOf("=", i);
      k = s.indexOf("|", j + 1);
      organData[i1][0] = Integer.parseInt(s.substring(j + 1, k));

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

  public Vector getActorsOfKind(int kind)
  {
    int j = game.organs.size();
    Vector vector = new Vector(3, 3);
    for (int i = 0; i < j; i++)
    {
      Organ enemy2 = (Organ) game.organs.elementAt(i);
      if (enemy2.type == kind)
      {
        vector.addElement(enemy2);
      }
    }

    return vector;
  }

  public boolean hasPair(int kindA, int kindB)
  {
    int i = game.openedOrgans.size();
    for (int j = 0; j < i; j++)
    {
      int ai[] = (int[]) game.openedOrgans.elementAt(j);
      if (ai[0] == kindA && ai[1] == kindB)
      {
        return true;
      }
    }

    return false;
  }

  public void updateActors()
  {
    Rect bodyPlayer = Animation.getBodyBox(game.animations.getAnimation(game.player.animId, game.player.animKind), game.player.facing, game.player.frameIndex);
    bodyPlayer.x += game.player.x;
    bodyPlayer.y += game.player.y;
    boolean collisionOccurred = false;
    Rect bodyEnemy;
    Organ enemy;
    Rect hitEnemy = Animation.getHitBox(game.animations.getAnimation(game.player.animId, game.player.animKind), game.player.facing, game.player.frameIndex);
    if (hitEnemy != null)
    {
      hitEnemy.x += game.player.x;
      hitEnemy.y += game.player.y;
    }

    Vector vector = getActorsOfKind(2);
    int count = game.organs.size();
    for (int i = 0; i < count; i++)
    {
      enemy = (Organ) game.organs.elementAt(i);
      bodyEnemy = Animation.getBodyBox(game.animations.getAnimation(enemy.animId, enemy.animKind), enemy.facing, enemy.frameIndex);
      if (bodyEnemy != null)
      {
        bodyEnemy.x += enemy.x;
        bodyEnemy.y += enemy.y;
      }
      int dx = 0;
      int dy = 0;
      boolean hit;
      switch (enemy.type)
      {
        default:
          break;

        case 0:
          enemy.started = false;
          break;

        case 1:
          if (!enemy.started || !ImageUtil.intersects(hitEnemy, bodyEnemy))
          {
            break;
          }
          if (enemy.deadMode == 0)
          {
            enemy.setDirection(1, 0, -1);
            enemy.holdLastFrame = true;
            enemy.started = false;
            enemy.solid = false;
            break;
          } else
          {
            game.organs.removeElementAt(i);
            count--;
            i--;
            continue;
          }

        case 2:
        {
          dx = 0;
          dy = 0;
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
          if (ImageUtil.intersects(bodyPlayer.x + dx, bodyPlayer.y + dy, bodyPlayer.width, bodyPlayer.height, bodyEnemy.x, bodyEnemy.y, bodyEnemy.width, bodyEnemy.height))
          {
            if (!game.player.isInGroup(9))
            {
              game.player.setDirection(game.player.getFacing(), 9, -1);
            }
            collisionOccurred = true;

            if (canMove(enemy.id, bodyEnemy, game.player.getFacing(), game.player.speed))
            {
              switch (game.player.getFacing())
              {
                case 0:
                  enemy.y -= game.player.speed;
                  break;

                case 1:
                  enemy.y += game.player.speed;
                  break;

                case 2:
                  enemy.x -= game.player.speed;
                  break;

                case 3:
                  enemy.x += game.player.speed;
                  break;
              }
            }
          }
          break;
        }

        case 3:
        {
          if (!enemy.started)
          {
            break;
          }
          hit = false;
          int c2 = vector.size();
          for (int k1 = 0; k1 < c2; k1++)
          {
            Organ myEnemy = (Organ) vector.elementAt(k1);
            Rect rect3 = Animation.getBodyBox(game.animations.getAnimation(myEnemy.animId, myEnemy.animKind), myEnemy.facing, myEnemy.frameIndex);
            rect3.x += myEnemy.x;
            rect3.y += myEnemy.y;
            if (ImageUtil.intersects(rect3, bodyEnemy))
            {
              hit = true;
              myEnemy.started = false;
              break;
            }
          }

          if (hit)
          {
            enemy.started = false;
          } else
          {
            enemy.started = true;
          }
          break;
        }

        case 4:
        {
          if (!enemy.started)
          {
            break;
          }
          dx = 0;
          int c2 = game.organs.size();
          int godNum = 0;
          for (int k1 = 0; k1 < c2; k1++)
          {
            Organ myEnemy = (Organ) game.organs.elementAt(k1);
            if (myEnemy.started)
            {
              continue;
            }
            for (int j2 = 0; j2 < enemy.condition.length; j2++)
            {
              if (enemy.condition[j2] == myEnemy.id)
              {
                godNum++;
                break;
              }
            }
          }
          if (godNum == enemy.condition.length)
          {
            if (enemy.started)
            {
              enemy.setDirection(1, 0, 1);
              enemy.queueMove(2, 0, -1);
              enemy.solid = false;
            }
            enemy.started = false;
            if (!hasPair(game.currentMapId, enemy.id))
            {
              int pair[] = {
                game.currentMapId, enemy.id
              };
              game.openedOrgans.addElement(pair);
            }
          } else
          {
            if (!enemy.started)
            {
              enemy.setDirection(2, 0, 1);
              enemy.queueMove(0, 0, -1);
              enemy.solid = true;
            }
            enemy.started = true;
          }
          break;
        }

        case 5:
        {
          if (!enemy.started)
          {
            break;
          }
          int c2 = game.organs.size();
          int godNum = 0;
          for (int k1 = 0; k1 < c2; k1++)
          {
            Organ myEnemy = (Organ) game.organs.elementAt(k1);
            if (myEnemy.started)
            {
              continue;
            }
            for (int j2 = 0; j2 < enemy.condition.length; j2++)
            {
              if (enemy.condition[j2] == myEnemy.id)
              {
                godNum++;
                break;
              }
            }
          }
          if (godNum == enemy.condition.length)
          {
            enemy.setDirection(0, 0, -1);
            break;
          }
          if (enemy.facing == 0 && game.tick % enemy.interval == 0)
          {
            enemy.setDirection(1, 0, 1);
          } else
          if (enemy.facing == 1 && enemy.isLastStepAfter(1))
          {
            enemy.setDirection(0, 0, -1);
          }
          // the active trap damages the player on contact
          if (enemy.facing == 1 && enemy.frameIndex == 1 && ImageUtil.intersects(bodyPlayer, bodyEnemy) && game.player.hitCount == 0)
          {
            if (game.player.hp <= 0)
            {
              return;
            }
            int kdamage = enemy.hurt;
            game.player.takeHit();
            game.player.hp -= kdamage;
            game.player.pushDamage(kdamage);
            if (game.player.hp <= 0)
            {
              game.player.killed = true;
              game.player.holdLastFrame = true;
            }
          }
          break;
        }
      }
      enemy.update();
    }

    if (game.player.isInGroup(9) && !collisionOccurred)
    {
      game.player.normalizeDirection();
    }
  }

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
      Organ enemy1 = (Organ) game.organs.elementAt(k1);
      if (enemy1.type != 1 && enemy1.type != 4)
      {
        continue;
      }
      Rect rect2 = Animation.getBodyBox(game.animations.getAnimation(enemy1.animId, enemy1.animKind), enemy1.facing, enemy1.frameIndex);
      if (rect2 != null)
      {
        rect2.x += enemy1.x;
        rect2.y += enemy1.y;
        if (ImageUtil.intersects(body.x, body.y, body.width, body.height, rect2.x - 4, rect2.y - 4, rect2.width + 8, rect2.height + 8))
        {
          return false;
        }
      }
    }

    int cells[][] = game.coveredCells(newX, newY, body.width, body.height);
    for (int c = 0; c < cells.length; c++)
    {
      if (cells[c][0] < 0 || cells[c][0] >= game.tileMap.columns || cells[c][1] < 0 || cells[c][1] >= game.tileMap.rows)
      {
        return false;
      }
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
