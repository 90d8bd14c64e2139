/*
 * Tracks grief reports in a Bukkit server plugin: players file a report at their current block
 * position, optionally describe it, and staff list, teleport to, delete and resolve reports and
 * keep a per-player grief rating. Four static maps hold all state, are loaded from config sections
 * in onEnable and written back in onDisable. A report moves from griefReport (id to location
 * string) to griefReviewed when staff first teleport to it, and a recorded result is shown to the
 * reporter on their next join. Every player message goes through sendToPlayer, which delays
 * delivery and also logs to the console.
 */
package tellaTia;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class tellaTia_2 extends JavaPlugin implements Listener {
	/**
	 * Used only by sendWarningToConsole; its prefix comes from pdfFile, so console logging works
	 * only after onEnable has set pdfFile.
	 */
	Logger logger = Logger.getLogger("Minecraft");
	private PluginDescriptionFile pdfFile;
	
	/**
	 * Location strings have the form world.x.y.z.reporter.epochMillis, split on dots by the tp and
	 * list commands, where index 4 is the reporter.
	 */
	private static Map<String, Object> griefReport = new HashMap<String, Object>();//report id, location string
	private static Map<String, Object> griefDesc = new HashMap<String, Object>();//report id, description
	private static Map<String, Object> griefRating = new HashMap<String, Object>();//player name, rating
	/**
	 * Holds two kinds of key at once: a lowercase "id..." key mapped to the lowercase reporter
	 * while a review is pending, or a lowercase player name mapped to either a report id or the
	 * result text.
	 */
	private static Map<String, Object> griefReviewed = new HashMap<String, Object>();//report id or player name, reporter or result

	public void onEnable() {
		Bukkit.getPluginManager().registerEvents(this, this);
		
		pdfFile = this.getDescription();

		
		// Each assignment replaces the static map with the values read from its config section, so
		// all four sections must exist in the config.
		griefReport = this.getConfig().getConfigurationSection("griefReport").getValues(true);
		griefDesc = this.getConfig().getConfigurationSection("griefDesc").getValues(true);
		griefRating = this.getConfig().getConfigurationSection("griefRating").getValues(true);
		griefReviewed = this.getConfig().getConfigurationSection("griefReviewed").getValues(true);
		
		
		
		sendWarningToConsole(" version " + pdfFile.getVersion() + " has been enabled!");
	}

	public void onDisable() {
		//Re-key pending review entries by player name, keeping one per player:
		Map<String, Object> reviewed = new HashMap<String, Object>(griefReviewed);		
		for (Map.Entry<String, Object> r:reviewed.entrySet())
		{
			// Only pending-review entries are re-keyed; player-keyed results are kept as they are,
			// and when a reporter has several pending ids only the first one met in iteration
			// order survives.
			if (r.getKey().startsWith("id"))
			{
				griefReviewed.remove(r.getKey());
				if (!griefReviewed.containsKey(r.getValue()))					
					griefReviewed.put((String)r.getValue(), r.getKey());
			}
		}
		
		this.getConfig().createSection("griefReport", griefReport);
		this.getConfig().createSection("griefDesc", griefDesc);
		this.getConfig().createSection("griefRating", griefRating);
		this.getConfig().createSection("griefReviewed", griefReviewed);
		this.saveConfig();
	}
	
	
    @EventHandler
    public void playerJoin(PlayerJoinEvent event)
    {
        String player = event.getPlayer().getName();
        
        if (griefRating.containsKey(player))
        {
        	// Ratings are stored as Integer objects by the chargegrief command, so this cast
        	// relies on the config giving them back as Integer.
        	int rating = (Integer)griefRating.get(player);
        	if (rating > 0)
        		sendToPlayer(ChatColor.RED +"===WARNING===" + ChatColor.GOLD + " You have a grief rating of " + rating, player);
        }
        
        // Reporter names are stored lowercase by the tp command, so the lookup lowercases the
        // joining player's name.
        if (griefReviewed.containsKey(player.toLowerCase()))
        {
        	// Iterates a copy so entries can be removed from griefReviewed while looping.
        	Map<String, Object> reviewed = new HashMap<String, Object>(griefReviewed);
	        for (Map.Entry<String, Object> r : reviewed.entrySet()) 
	        {
	        	String key = r.getKey();
	        	if (key.equalsIgnoreCase(player))
	        	{
        			String report = String.valueOf(r.getValue());
        			
        			// A value starting with "id" is a report re-keyed at shutdown without a
        			// result; any other value is the result text recorded by the result command.
        			if (report.startsWith("id"))
        				sendToPlayer(ChatColor.YELLOW + "Your grief report " + report.toUpperCase() + " has been reviewed.", player);        				
        			else
        				sendToPlayer(ChatColor.YELLOW + "Your reports result:  " + report, player);
        			
        			// Removing the entry means each review notice or result is shown once only.
        			griefReviewed.remove(r.getKey());
	        	}
	        }
        }
        
		sendToPlayer(ChatColor.DARK_PURPLE + "To report griefing use" + ChatColor.RED + " /grief r.", player);

        // Anyone with grief.report permission or op status is told how many reports remain open.
        if (event.getPlayer().isOp() || event.getPlayer().hasPermission("grief.report")) {
        	if (griefReport.size() > 0)
	            sendToPlayer(ChatColor.YELLOW + "===WARNING===" + ChatColor.GOLD + " There are " + griefReport.size() + " grief reports.", player);
        }
        
        
    }
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		String player = sender.getName();
		// With no arguments, or an unknown subcommand, the method falls through and returns false
		// so Bukkit shows the command usage.
		if (args.length > 0) {
			
			if (args[0].equalsIgnoreCase("report") || args[0].equalsIgnoreCase("r")) {
				//Generate unique ID
				//And check for uniqueness.
				Date now = new Date();
				// The id is minutes times seconds of the current time, then counts upward until
				// free; at minute 5, second 12 it tries "id60", then "id61", "id62" and so on.
				String unique = "id" + (now.getMinutes() * now.getSeconds());
				int counter = 1;
				while (griefReport.containsKey(unique)) {
					unique = "id" + (now.getMinutes() * now.getSeconds() + counter);
					counter++;
				}
				
				Player ply = Bukkit.getPlayer(player);
				// Console or other non-player senders cannot be located, so nothing is recorded.
				if (ply == null)
					return true;

				String x = String.valueOf(ply.getLocation().getBlockX());
				String y = String.valueOf(ply.getLocation().getBlockY());
				String z = String.valueOf(ply.getLocation().getBlockZ());
				// Block coordinates are whole numbers, so the dots in this string separate fields
				// only while the world name itself has no dot.
				String l = ply.getWorld().getName() + "." + x + "." + y + "." + z + "." + player + "." + new Date().getTime();
				
				sendWarningToConsole(l);
				
				griefReport.put(unique, l);				
				
				sendToPlayer( ChatColor.WHITE + "This location has been reported for grief.\n" +
						ChatColor.BLUE + "Be sure to leave the grief so that an Admin can review it.\n" +
						ChatColor.WHITE + "Use " + ChatColor.GREEN + "/grief d " + unique.toUpperCase() + " <desc>" + ChatColor.WHITE +  " to describe the problem.", player);

				for (Player pPly:Bukkit.getOnlinePlayers())
				{
					if (pPly.hasPermission("grief.report"))
						sendToPlayer(ChatColor.RED + "Grief report " + unique.toUpperCase() + " has been added.", pPly.getName());
				}
				
				return true;
			}
			
			if (args[0].equalsIgnoreCase("desc") || args[0].equalsIgnoreCase("d")) {
				if (args.length > 2)
				{
					//Only describe reports that exist
					if (griefReport.containsKey(args[1].toLowerCase())) {
						StringBuilder sb = new StringBuilder();
						// Words from the third argument on are joined with a trailing space after
						// each; a second desc for the same id replaces the first.
						for (int i = 2; i < args.length; i++) {
							sb.append(args[i] + " ");
						}
						griefDesc.put(args[1].toLowerCase(), sb.toString());

						sendToPlayer(ChatColor.WHITE + "Thanks for the report!", player);
					}
					else
					{
						sendToPlayer("That ID was not found",player);
					}
				}
				return true;
			}
			
			if (args[0].equalsIgnoreCase("result") || args[0].equalsIgnoreCase("re")) {
				if (args.length > 2)
				{
					//Only record results for reports that have been reviewed
					if (griefReviewed.containsKey(args[1].toLowerCase())) {
						StringBuilder sb = new StringBuilder();
						String reporter = (String)griefReviewed.get(args[1].toLowerCase());
						for (int i = 2; i < args.length; i++) {
							sb.append(args[i] + " ");
						}
						// The id key is swapped for the reporter key, so playerJoin later finds
						// the result under the reporter's name; an earlier entry for that reporter
						// is overwritten.
						griefReviewed.remove(args[1].toLowerCase());
						griefReviewed.put(reporter, sb.toString());

						sendToPlayer(ChatColor.WHITE + "Result has been recorded!", player);
					}
					else
					{
						sendToPlayer("That ID was not found",player);
					}
				}
				return true;
			}

			if (args[0].equalsIgnoreCase("tp")) {
				if (sender.hasPermission("grief.tpgrief")) {
					if (args.length > 1) {						
						if (!(sender instanceof Player))
							return true;
						Player ply = (Player)sender;
						//check if griefReport contains this:
						String l = (String)griefReport.get(args[1].toLowerCase()); 
						if (l != null )
						{	
							// Fields after the split: 0 world, 1 to 3 coordinates, 4 reporter
							// name.
							String [] q = l.split("\\.");
						
							double x = Double.valueOf(q[1]);
							double y = Double.valueOf(q[2]);
							double z = Double.valueOf(q[3]);

							// Only the first teleport marks the report pending review; later
							// teleports leave an existing entry untouched.
							if (!griefReviewed.containsKey(args[1].toLowerCase()))			
								griefReviewed.put(args[1].toLowerCase(), q[4].toLowerCase());
							
							// Teleport goes to the block's corner coordinates in the world named
							// in the report.
							World w = getServer().getWorld(q[0]);
							Location c = new Location(w,x,y,z);
							
							ply.teleport(c);
	                        sendToPlayer("You have been teleported to the grief location.\n" + 
	    	                        ChatColor.WHITE + "Use " + ChatColor.GREEN + "/grief re " + args[1].toUpperCase() + " <result>" + ChatColor.WHITE +  " to record the result of your finding.", player);
	                        
	                        if (griefDesc.containsKey(args[1].toLowerCase()))
	                        {
	                        	String desc = (String)griefDesc.get(args[1].toLowerCase());
	                        	sendToPlayer(ChatColor.YELLOW + "Report: " + ChatColor.WHITE + desc, player);
	                        }
						}
						else
						{
                        	sendToPlayer("Report ID not found. Use /grief list to get IDs.",player);

						}
					} else {
						sendToPlayer("No item found. Use /grief tp <reportID>",player);
					}
				} else {
	            	sendToPlayer(ChatColor.RED + " You don't have permission for this. /server " + args[0], sender.getName());
				}
				return true;
			}

			if (args[0].equalsIgnoreCase("del")) {
				if (sender.hasPermission("grief.delgrief")) {
					if (args.length > 1) {						
						// Deleting removes the report and its description but leaves any
						// griefReviewed entry for the same id.
						if (griefReport.containsKey(args[1].toLowerCase())) {
							griefReport.remove(args[1].toLowerCase());

							sendToPlayer("Grief report removed.", player);							
							
							if (griefDesc.containsKey(args[1].toLowerCase()))
								griefDesc.remove(args[1].toLowerCase());
						} else {
							sendToPlayer("Report ID not found. Use /grief list to get IDs.",player);
						}
					} else {
						sendToPlayer("No item found. Use /grief del <reportID>",player);
					}
				} else {
	            	sendToPlayer(ChatColor.RED + " You don't have permission for this. /server " + args[0], sender.getName());
				}
				return true;
			}
			
			if (args[0].equalsIgnoreCase("chargegrief") || args[0].equalsIgnoreCase("c")) {
				if (sender.hasPermission("grief.delgrief")) {
					// The pattern caps the degree at nine digits, so parsing cannot exceed int
					// range: 999999999 is below 2147483647, and negative degrees lower the rating.
					if (args.length > 2 && args[2].matches("-?\\d{1,9}")) {	
						String gPlayer = args[1];
						int degree = Integer.valueOf(args[2]);
						int rating = 0;
						// A player already rated gets the sum, for example 2 plus degree 3 stores
						// 5; a new player starts from 0, so the broadcast total equals the degree.
						if (griefRating.containsKey(gPlayer)) {
							rating = (Integer)griefRating.get(args[1]);
							griefRating.remove(gPlayer);
							griefRating.put(gPlayer, rating + degree);
						}
						else
						{
							griefRating.put(gPlayer, degree);
						}						
						sendToAll (gPlayer + " has been warned for griefing. Current rating: " + (rating + degree));
					} else {
						sendToPlayer("Use /grief c <player> <degree> | Degree: 1. minor - 2. moderate - 3. serious",player);
					}
				} else {
	            	sendToPlayer(ChatColor.RED + " You don't have permission for this. /server " + args[0], sender.getName());
				}
				return true;
			}

			if (args[0].equalsIgnoreCase("player") || args[0].equalsIgnoreCase("p")) {
				if (sender.hasPermission("grief.delgrief")) {
					if (args.length > 1) {	
						String gPlayer = args[1];
						// Lookups use the name exactly as typed, matching how chargegrief stored
						// it.
						if (griefRating.containsKey(gPlayer)) {
							int rating = (Integer)griefRating.get(args[1]);							
							sendToPlayer(args[1] + " has a rating of " + rating, player);
						}
						else
						{
							sendToPlayer("No player found.",player);
						}						
					} else {
						sendToPlayer("Use /grief p <player>",player);
					}
				} else {
	            	sendToPlayer(ChatColor.RED + " You don't have permission for this. /server " + args[0], sender.getName());
				}
				return true;
			}

			if (args[0].equalsIgnoreCase("list")) {
				if (sender.hasPermission("grief.report")) {					
	        		// Two parallel lists hold the location strings and ids in the same keySet
	        		// order, so counter pairs each location with its id.
	        		ArrayList<String> l = new ArrayList<String>();
	        		ArrayList<String> r = new ArrayList<String>();
					for (String id:griefReport.keySet())
					{
						r.add(id);
						String t = (String)griefReport.get(id);
						l.add(t);						
					}
					int counter = 0;
					for (String t:l) {
						String [] q = t.split("\\.");
						String rPly = q[4];

						sendToPlayer(r.get(counter++).toUpperCase() + " - Reported by " + rPly, player);
					}
											
					// Counter stays 0 only when griefReport is empty.
					if (counter == 0)
					{
						sendToPlayer("Nothing to report.", player);					
					}
				} else {
	            	sendToPlayer(ChatColor.RED + " You don't have permission for this. /server " + args[0], sender.getName());
				}
				return true;
			}

			if (args[0].equalsIgnoreCase("info")) {
				sendToPlayer(ChatColor.GREEN + "Commands:\n" + ChatColor.BLUE + 
						"/grief r " + ChatColor.WHITE + "Report grief.\n" + ChatColor.BLUE +
						"/grief desc <ID> <String> " + ChatColor.WHITE + "Add description to grief report.\n\n" + ChatColor.BLUE +
						"/grief list " + ChatColor.WHITE +  "Show a list of all reports.\n" + ChatColor.BLUE +
						"/grief tp <ID> " + ChatColor.WHITE + "Teleport to the reported grief.\n" + ChatColor.BLUE +
						"/grief del <ID> " + ChatColor.WHITE + "Delete grief report by ID\n" + ChatColor.BLUE +
						"/grief c <player> " + ChatColor.WHITE + "Add to a players grief rating.\n" + ChatColor.BLUE +
						"/grief p <player> " + ChatColor.WHITE + "View a players grief rating.\n" +
						"/grief re <ID> " + ChatColor.WHITE + "Set the result of a grief report to show the reporter.\n" + ChatColor.BLUE, player);
				return true;
			}

		}
		return false;
	}

	/**
	 * The last message broadcast by sendToAll, used to suppress an identical repeat.
	 */
	String sendToAllString = "";
	
	private void sendToAll(String msg) {
	    //Prevent duplicate messages
	    if (!msg.equals(sendToAllString)) {
	    	sendToAllString = msg;
		    for (Player player:Bukkit.getServer().getOnlinePlayers()) {
		    	sendToPlayer(msg, player.getName());
		    }
	    }
	}
	
	private void sendToPlayer(final String msg, final String player) {
	    final Player thisPlayer = Bukkit.getPlayer(player);
	    // Offline or unknown players get nothing and the message is not logged.
	    if (thisPlayer != null && thisPlayer.isOnline()) {
	        // Delivery is delayed by 20 ticks, about one second at normal server speed, and the
	        // captured Player is used when the task runs.
	        Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
	            @Override
	            public void run() {
	                thisPlayer.sendMessage(ChatColor.YELLOW + "[TellaTia] " + ChatColor.GREEN + msg);
	            }
	        }, 20L); //20 ticks delay
	        // The console copy is logged immediately, before the player sees the message.
	        sendWarningToConsole(msg);	        
	    }
	}
	
	private void sendWarningToConsole(String msg) {
		logger.warning("[" + pdfFile.getName() + "] " + msg );
	}
}
