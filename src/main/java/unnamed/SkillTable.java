/*
 * Loads a fixed table from the "/colonel.bin" resource when constructed: a first list of entries
 * with per-level bonus rows, then a list of extra entries with a kind, value, cost and per-level
 * stat, gain, cost and cap rows. Progress state sits in the slot arrays, the extra flags, the
 * stage flags, the pairIndex/slotOwners links and the shared StringUtil.artifactLevels and
 * StringUtil.spent. reset clears that state, and save and load write and read it in the same byte
 * order. link and unlink pair extra entries with three owner slots, and getStat and totalGain read
 * each linked entry's row at its current level. checkUpgrade and buyItem spend
 * gameState.cultivation through host.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SkillTable {
   public String[] titles;
   public String[] descriptions;
   /**
    * Number of levels per first-list entry; it sizes that entry's five bonus rows and its label
    * row.
    */
   public byte[] subCounts;
   public short[][] attackBonuses;
   public short[][] defenseBonuses;
   public short[][] strengthBonuses;
   public short[][] spiritBonuses;
   public short[][] upgradePrices;
   public String[][] labels;
   /**
    * Indexed [slot][entry]; reset sets -1, and buyItem sets the bought entry's cell to 0, which is
    * then used as the column into the bonus rows.
    */
   public byte[][] slotStates;
   public byte[] slotCounts;
   /**
    * Per slot, first-list entry indices in purchase order; slotCounts holds how many positions are
    * filled.
    */
   public byte[][] slotIndices;
   public String[] extraNames;
   public byte[] extraKinds;
   /**
    * A value of zero or less is a negated first-list entry index that buyItem appends to a slot; a
    * positive value goes to applyBonus instead.
    */
   public short[] extraValues;
   public short[] extraCosts;
   public byte[] extraLevels;
   /**
    * Three bytes per extra entry, one per slot: -1 means not yet bought for that slot and 0 means
    * bought.
    */
   public byte[][] extraFlags;
   public byte[] stateFlags;
   /**
    * For each extra entry, the zero-based slot it is linked to or -1; link and unlink keep it the
    * inverse of slotOwners.
    */
   private byte[] pairIndex;
   public byte[] slotOwners;
   public byte[] levelCounts;
   public short[][] attackValues;
   public short[][] defenseValues;
   public short[][] strengthValues;
   public short[][] spiritValues;
   public short[][] moneyGains;
   public short[][] expGains;
   public short[][] upgradeCosts;
   /**
    * Per level, the highest two-roll total that still lets a mode 1 upgrade succeed.
    */
   private byte[][] levelCaps;
   public GameHost host;
   /**
    * Indexed by the mode argument of checkUpgrade, so mode must be 0 or 1.
    */
   private int[] keyItemIds = new int[]{52, 51};

   public SkillTable() {
      try {
         // Fields are read in one fixed order that must match the resource. Any exception stops
         // reading and is swallowed, so arrays not yet created stay null.
         DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/colonel.bin"));
         // A signed byte, so at most 127 entries; a stored value above 127 reads as negative and
         // array creation throws.
         byte count = stream.readByte();
         this.titles = new String[count];
         this.descriptions = new String[count];

         int i;
         for(i = 0; i < count; ++i) {
            this.titles[i] = stream.readUTF();
            this.descriptions[i] = stream.readUTF();
         }

         // Each of the three slots is sized to hold every first-list entry once.
         this.slotStates = new byte[3][count];
         this.slotCounts = new byte[3];
         this.slotIndices = new byte[3][count];
         this.subCounts = new byte[count];
         this.attackBonuses = new short[count][];
         this.defenseBonuses = new short[count][];
         this.strengthBonuses = new short[count][];
         this.spiritBonuses = new short[count][];
         this.upgradePrices = new short[count][];
         this.labels = new String[count][];

         for(i = 0; i < count; ++i) {
            this.subCounts[i] = stream.readByte();
            this.attackBonuses[i] = new short[this.subCounts[i]];
            this.defenseBonuses[i] = new short[this.subCounts[i]];
            this.strengthBonuses[i] = new short[this.subCounts[i]];
            this.spiritBonuses[i] = new short[this.subCounts[i]];
            this.upgradePrices[i] = new short[this.subCounts[i]];
            this.labels[i] = new String[this.subCounts[i]];

            for(int j = 0; j < this.subCounts[i]; ++j) {
               this.attackBonuses[i][j] = stream.readShort();
               this.defenseBonuses[i][j] = stream.readShort();
               this.strengthBonuses[i][j] = stream.readShort();
               this.spiritBonuses[i][j] = stream.readShort();
               this.upgradePrices[i][j] = stream.readShort();
               this.labels[i][j] = stream.readUTF();
            }
         }

         byte extraCount = stream.readByte();
         this.extraNames = new String[extraCount];
         this.extraKinds = new byte[extraCount];
         this.extraValues = new short[extraCount];
         this.extraCosts = new short[extraCount];
         this.extraLevels = new byte[extraCount];
         this.extraFlags = new byte[extraCount][];

         for(i = 0; i < extraCount; ++i) {
            this.extraNames[i] = stream.readUTF();
            this.extraKinds[i] = stream.readByte();
            this.extraValues[i] = stream.readShort();
            this.extraCosts[i] = stream.readShort();
            this.extraLevels[i] = stream.readByte();
            // Not read from the resource; reset and load fill the three per-slot flags.
            this.extraFlags[i] = new byte[3];
         }

         this.stateFlags = new byte[extraCount];
         // Static and shared, so constructing another table replaces the levels and spent count
         // that other code reads.
         StringUtil.artifactLevels = new byte[extraCount];
         StringUtil.spent = 0;
         this.pairIndex = new byte[extraCount];
         this.slotOwners = new byte[4];
         this.levelCounts = new byte[extraCount];
         this.attackValues = new short[extraCount][];
         this.defenseValues = new short[extraCount][];
         this.strengthValues = new short[extraCount][];
         this.spiritValues = new short[extraCount][];
         this.moneyGains = new short[extraCount][];
         this.expGains = new short[extraCount][];
         this.upgradeCosts = new short[extraCount][];
         this.levelCaps = new byte[extraCount][];

         // Level rows come after all the extra entry headers, in the same entry order.
         for(i = 0; i < extraCount; ++i) {
            this.levelCounts[i] = stream.readByte();
            this.attackValues[i] = new short[this.levelCounts[i]];
            this.defenseValues[i] = new short[this.levelCounts[i]];
            this.strengthValues[i] = new short[this.levelCounts[i]];
            this.spiritValues[i] = new short[this.levelCounts[i]];
            this.moneyGains[i] = new short[this.levelCounts[i]];
            this.expGains[i] = new short[this.levelCounts[i]];
            this.upgradeCosts[i] = new short[this.levelCounts[i]];
            this.levelCaps[i] = new byte[this.levelCounts[i]];

            for(int j = 0; j < this.levelCounts[i]; ++j) {
               this.attackValues[i][j] = stream.readShort();
               this.defenseValues[i][j] = stream.readShort();
               this.strengthValues[i][j] = stream.readShort();
               this.spiritValues[i][j] = stream.readShort();
               this.moneyGains[i][j] = stream.readShort();
               this.expGains[i][j] = stream.readShort();
               this.upgradeCosts[i][j] = stream.readShort();
               this.levelCaps[i][j] = stream.readByte();
            }
         }

         stream.close();
      } catch (Exception e) {
      }
   }

   /**
    * After construction the state arrays hold 0, so reset or load must run before use to set the
    * -1 markers.
    */
   public final void reset() {
      int i;
      int j;
      for(i = 0; i < 3; ++i) {
         this.slotCounts[i] = 0;

         for(j = 0; j < this.slotStates[i].length; ++j) {
            this.slotStates[i][j] = -1;
            this.slotIndices[i][j] = -1;
         }
      }

      for(i = 0; i < this.extraFlags.length; ++i) {
         for(j = 0; j < 3; ++j) {
            this.extraFlags[i][j] = -1;
         }
      }

      // pairIndex, stateFlags and artifactLevels all have the extra entry count as length, so one
      // bound covers all three.
      for(i = 0; i < this.pairIndex.length; ++i) {
         this.stateFlags[i] = 0;
         StringUtil.artifactLevels[i] = -1;
         this.pairIndex[i] = -1;
      }

      StringUtil.spent = 0;
      // Only the first three owners are cleared; the fourth is not used by any method here.
      this.slotOwners[0] = -1;
      this.slotOwners[1] = -1;
      this.slotOwners[2] = -1;
   }

   /**
    * Only a real change counts. Example: setting flag 1 on an entry at level -1 adds one to spent
    * and sets its level to 0; setting 0 later takes one off spent but keeps the level. Any other
    * flag is stored without touching spent.
    */
   public final void setStage(int index, int flag) {
      if (this.stateFlags[index] != flag) {
         this.stateFlags[index] = (byte)flag;
         switch (flag) {
            case 0:
               --StringUtil.spent;
            default:
               break;
            case 1:
               ++StringUtil.spent;
               if (StringUtil.artifactLevels[index] < 0) {
                  StringUtil.artifactLevels[index] = 0;
               }
         }
      }

   }

   /**
    * Layout: per slot one count byte plus two bytes per first-list entry, three flag bytes per
    * extra entry, three state bytes per extra entry, then spent and three owners. With 10 entries
    * and 5 extras that is 63 + 15 + 15 + 4 = 97 bytes.
    */
   public final void save(DataOutputStream out) {
      try {
         int i;
         int j;
         for(i = 0; i < 3; ++i) {
            out.writeByte(this.slotCounts[i]);

            for(j = 0; j < this.slotStates[i].length; ++j) {
               out.writeByte(this.slotStates[i][j]);
               out.writeByte(this.slotIndices[i][j]);
            }
         }

         for(i = 0; i < this.extraFlags.length; ++i) {
            for(j = 0; j < 3; ++j) {
               out.writeByte(this.extraFlags[i][j]);
            }
         }

         for(i = 0; i < this.pairIndex.length; ++i) {
            out.writeByte(this.stateFlags[i]);
            out.writeByte(StringUtil.artifactLevels[i]);
            out.writeByte(this.pairIndex[i]);
         }

         // writeByte keeps only the low eight bits, so spent is stored in one byte.
         out.writeByte(StringUtil.spent);
         out.writeByte(this.slotOwners[0]);
         out.writeByte(this.slotOwners[1]);
         out.writeByte(this.slotOwners[2]);
      } catch (IOException e) {
      }

   }

   /**
    * Reads into arrays sized by the constructor, so the data must come from save on a table with
    * the same counts. An IOException is swallowed, and fields read before it keep their new
    * values.
    */
   public final void load(DataInputStream in) {
      try {
         int i;
         int j;
         for(i = 0; i < 3; ++i) {
            this.slotCounts[i] = in.readByte();

            for(j = 0; j < this.slotStates[i].length; ++j) {
               this.slotStates[i][j] = in.readByte();
               this.slotIndices[i][j] = in.readByte();
            }
         }

         for(i = 0; i < this.extraFlags.length; ++i) {
            for(j = 0; j < 3; ++j) {
               this.extraFlags[i][j] = in.readByte();
            }
         }

         for(i = 0; i < this.pairIndex.length; ++i) {
            this.stateFlags[i] = in.readByte();
            StringUtil.artifactLevels[i] = in.readByte();
            this.pairIndex[i] = in.readByte();
         }

         StringUtil.spent = in.readByte();
         this.slotOwners[0] = in.readByte();
         this.slotOwners[1] = in.readByte();
         this.slotOwners[2] = in.readByte();
      } catch (IOException e) {
      }

   }

   /**
    * slot is one-based here and becomes zero-based below.
    */
   public final void link(int index, int slot) {
      --slot;
      // Clears the back link of the entry that held this slot before.
      if (this.slotOwners[slot] != -1) {
         this.pairIndex[this.slotOwners[slot]] = -1;
      }

      this.slotOwners[slot] = (byte)index;
      // Frees the slot this entry held before. Example: link(2,1) while entry 2 already owns slot
      // 0 first sets pairIndex[2] to -1, so this test skips and the new owner is not wiped.
      if (this.pairIndex[index] != -1) {
         this.slotOwners[this.pairIndex[index]] = -1;
      }

      this.pairIndex[index] = (byte)slot;
   }

   /**
    * Clears both sides without checking that they point at each other.
    */
   public final void unlink(int index, int slot) {
      --slot;
      this.slotOwners[slot] = -1;
      this.pairIndex[index] = -1;
   }

   /**
    * Returns 0 if the stage flag is 0, 3 at the last level, 2 without the key item, 1 if
    * cultivation is short, 4 if a mode 1 roll fails, and 5 after raising the level by one.
    */
   public final int checkUpgrade(int index, int mode) {
      if (this.stateFlags[index] == 0) {
         return 0;
      } else if (StringUtil.artifactLevels[index] >= this.levelCounts[index] - 1) {
         return 3;
      } else if (!ItemUtil.hasItem(this.keyItemIds[mode], 1)) {
         return 2;
      } else if (((Game)this.host).gameState.cultivation < this.upgradeCosts[index][StringUtil.artifactLevels[index]]) {
         return 1;
      } else {
         // The item and the cost at the current level are taken before the roll, so a result of 4
         // still consumes both.
         ItemUtil.removeItem(this.keyItemIds[mode], -1);
         ((Game)this.host).gameState.cultivation -= this.upgradeCosts[index][StringUtil.artifactLevels[index]];
         int roll = StringUtil.roll(50) + StringUtil.roll(50);
         // Mode 0 always succeeds at this point; mode 1 fails when the sum of two
         // StringUtil.roll(50) calls is above the cap for the current level.
         if (mode == 1 && roll > this.levelCaps[index][StringUtil.artifactLevels[index]]) {
            return 4;
         } else {
            ++StringUtil.artifactLevels[index];
            return 5;
         }
      }
   }

   /**
    * Returns 0 if this extra is already bought for the member's slot, 1 if cultivation is short,
    * and 2 after buying.
    */
   public final int buyItem(int index, Character member) {
      int slot = member.roleId - 1;
      // Roles 1-3 and 4-6 both map to slots 0-2.
      slot = slot < 3 ? slot : slot - 3;
      if (this.extraFlags[index][slot] != -1) {
         return 0;
      } else if (((Game)this.host).gameState.cultivation < this.extraCosts[index]) {
         return 1;
      } else {
         ((Game)this.host).gameState.cultivation -= this.extraCosts[index];
         this.extraFlags[index][slot] = 0;
         if (this.extraValues[index] <= 0) {
            // Example: a value of -4 with two positions filled stores entry 4 at position 2, sets
            // its state to 0, adds the level-0 bonuses of row 4 to the member, and raises the
            // count to 3.
            this.slotIndices[slot][this.slotCounts[slot]] = (byte)(-this.extraValues[index]);
            this.slotStates[slot][this.slotIndices[slot][this.slotCounts[slot]]] = 0;
            member.modifyAttribute(2, 3, Game.skillTable.strengthBonuses[this.slotIndices[slot][this.slotCounts[slot]]][this.slotStates[slot][this.slotIndices[slot][this.slotCounts[slot]]]], false);
            member.modifyAttribute(4, 3, Game.skillTable.spiritBonuses[this.slotIndices[slot][this.slotCounts[slot]]][this.slotStates[slot][this.slotIndices[slot][this.slotCounts[slot]]]], false);
            member.modifyAttribute(6, 0, Game.skillTable.attackBonuses[this.slotIndices[slot][this.slotCounts[slot]]][this.slotStates[slot][this.slotIndices[slot][this.slotCounts[slot]]]], false);
            member.modifyAttribute(7, 0, Game.skillTable.defenseBonuses[this.slotIndices[slot][this.slotCounts[slot]]][this.slotStates[slot][this.slotIndices[slot][this.slotCounts[slot]]]], false);
            ++this.slotCounts[slot];
         } else {
            ((Game)this.host).gameState.applyBonus(member.roleId, this.extraValues[index]);
         }

         return 2;
      }
   }

   /**
    * For roles up to 6 whose slot has an owner, adds the linked entry's value at its current level
    * to member.getAttribute(stat, 3) and caps the sum at 9999; otherwise returns that attribute
    * alone.
    */
   public final int getStat(Character member, int stat, int flags) {
      if (member.roleId <= 6) {
         int slot = member.roleId - 1;
         // slots 4-6 share the owner entries of slots 1-3
         slot = slot < 3 ? slot : slot - 3;
         if (this.slotOwners[slot] != -1) {
            int value = 0;
            switch (stat) {
               case 2:
                  value = this.strengthValues[this.slotOwners[slot]][StringUtil.artifactLevels[this.slotOwners[slot]]] + member.getAttribute(2, 3);
                  break;
               case 4:
                  value = this.spiritValues[this.slotOwners[slot]][StringUtil.artifactLevels[this.slotOwners[slot]]] + member.getAttribute(4, 3);
                  break;
               case 6:
                  value = this.attackValues[this.slotOwners[slot]][StringUtil.artifactLevels[this.slotOwners[slot]]] + member.getAttribute(6, 3);
                  break;
               case 7:
                  value = this.defenseValues[this.slotOwners[slot]][StringUtil.artifactLevels[this.slotOwners[slot]]] + member.getAttribute(7, 3);
                  break;
               default:
                  break;
            }

            if (value > 9999) {
               return 9999;
            }

            return value;
         }
      }

      return member.getAttribute(stat, 3);
   }

   /**
    * Sums the experience or money gain of each member's linked entry at its current level. Two
    * members sharing a slot, such as roles 1 and 4, each add the same entry's gain.
    */
   public final int totalGain(boolean exp) {
      int total = 0;

      for(int i = 0; i < ((Game)this.host).gameState.members.size(); ++i) {
         int slot = ((Character)((Game)this.host).gameState.members.elementAt(i)).roleId - 1;
         slot = slot < 3 ? slot : slot - 3;
         if (this.slotOwners[slot] != -1) {
            total += exp ? this.expGains[this.slotOwners[slot]][StringUtil.artifactLevels[this.slotOwners[slot]]] : this.moneyGains[this.slotOwners[slot]][StringUtil.artifactLevels[this.slotOwners[slot]]];
         }
      }

      return total;
   }
}
