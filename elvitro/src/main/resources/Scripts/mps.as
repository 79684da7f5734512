-- The process table for the Active Tasks page: unix id, name, creator type, path and bundle
-- identifier of every process, one list each.
tell application "System Events"
	set procs to {}
	repeat with p in (every process)
		set end of procs to {unix id of p, name of p, creator type of p, POSIX path of (application file of p), bundle identifier of p}
	end repeat
end tell
return procs
