#!/bin/sh
# Starts Skylog from the runtime the build lays out in runtime/target/skylog (mvn -B install).
# Instance area (workbench model, preferences): $SKYLOG_DATA, by default ~/skylog-workspace.
# Configuration area: $SKYLOG_CONFIGURATION (a folder holding a copy of config.ini), by default the runtime's.
# Further arguments go to the workbench, e.g. -clearPersistedState or -consoleLog.
here=$(cd "$(dirname "$0")" && pwd)
rt="$here/target/skylog"
# The chart parts embed AWT frames (SWT_AWT), which need GTK on X11 (XWayland in a Wayland session).
GDK_BACKEND=x11
export GDK_BACKEND
exec java -jar "$rt/plugins/org.eclipse.equinox.launcher.jar" \
  -configuration "${SKYLOG_CONFIGURATION:-$rt/configuration}" \
  -data "${SKYLOG_DATA:-$HOME/skylog-workspace}" \
  -application org.eclipse.e4.ui.workbench.swt.E4Application \
  -product de.calmetro.skylog.ui.main.product \
  -applicationXMI de.calmetro.skylog.ui.main/Application.e4xmi \
  -lifeCycleURI bundleclass://de.calmetro.skylog.ui.main/de.CalmeTro.skylog.ui.SkylogLifecycleManager \
  "$@"
