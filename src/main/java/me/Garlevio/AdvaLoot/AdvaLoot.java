/*
 * When a player kills an entity, its drops are moved into a chest placed where it died, and
 * whatever does not fit still drops normally. Placed chests are tracked in a list, and whenever
 * any inventory closes, each tracked chest with no items left is replaced by air and forgotten.
 */
package me.Garlevio.AdvaLoot;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class AdvaLoot extends JavaPlugin implements Listener {
/**
 * Only chests in this list are checked for emptiness; the list lives in memory only.
 */
List<Chest> chests = new ArrayList<Chest>();
	@Override
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);
	}
	@EventHandler
	public void onInventoryClose(InventoryCloseEvent event){
		// Collect loot chests that have been fully emptied
		List<Chest> emptiedChests = new ArrayList<Chest>();
		for (Chest chest : chests){
			// Each chest counts as empty until any slot holds an item.
			emptiedChests.add(chest);
			for (ItemStack item : chest.getInventory().getContents()){
				if (item != null){
					emptiedChests.remove(chest);
				}
			}
		}
		// Blocks are cleared in a second loop because removing from chests while iterating it
		// would throw ConcurrentModificationException.
		for (Chest chest : emptiedChests){
			chest.getBlock().setType(Material.AIR);
			chests.remove(chest);
		}
	}
	@EventHandler
	public void MakeChest(EntityDeathEvent event){
		Player killer = event.getEntity().getKiller();
		if (killer != null){
			Location Deathlocation = event.getEntity().getLocation();
			Deathlocation.getBlock().setType(Material.CHEST);
			Chest chest = (Chest) Deathlocation.getBlock().getState();
			List<ItemStack> overflow = new ArrayList<ItemStack>();
			for (ItemStack item : event.getDrops()){
				// addItem returns the stacks that did not fit, so these become the overflow.
				overflow.addAll(chest.getInventory().addItem(item).values());
			}
			event.getDrops().removeAll(event.getDrops());
			// Only the overflow is left to drop on the ground.
			event.getDrops().addAll(overflow);
			// No drops ended up in the chest, so remove it again
			if (chest.getInventory().firstEmpty() == 0){
				chest.getLocation().getBlock().setType(Material.AIR);
			}
			else{
				chests.add(chest);
			}
		}
	}
}
