#!/usr/bin/env bash
# Start check (CI): starts the program from the runtime the build laid out (target/skylog) with skylog.sh
# on a virtual display (Xvfb), with a fresh configuration area, a fresh instance area and a new, empty
# database file configured; waits until the workbench has started (the lifecycle's startup-complete
# handling titles the main window with the database name), quits it through File > Quit and checks that
# the JVM ends, that the database file was created and that no log holds an exception or a JVM crash.
# Installs Xvfb, xauth, xdotool and GTK 3 from Debian's packages where missing. Exit status 0 when passed.
set -u
here=$(cd "$(dirname "$0")" && pwd)
rt="$here/target/skylog"
if [ ! -f "$rt/plugins/org.eclipse.equinox.launcher.jar" ]; then
  echo "start check: no runtime in $rt - build it first (mvn -B install)" >&2
  exit 1
fi

if [ -z "${SKYLOG_START_CHECK_XVFB:-}" ]; then
  need=()
  command -v xvfb-run >/dev/null 2>&1 || need+=(xvfb xauth)
  command -v xdotool >/dev/null 2>&1 || need+=(xdotool)
  dpkg -s libgtk-3-0 >/dev/null 2>&1 || need+=(libgtk-3-0)
  if [ ${#need[@]} -gt 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "${need[@]}" \
      || exit 1
  fi
  # The program is always ended before xvfb-run stops the X server: taking the display away under it
  # makes GTK exit the JVM while AWT's X11 thread still runs, which can crash it (SIGSEGV in libc).
  SKYLOG_START_CHECK_XVFB=1 exec xvfb-run -a -s "-screen 0 1280x1024x24" "$here/$(basename "$0")" "$@"
fi

tmp=$(mktemp -d)
pid=
finish() {
  [ -n "$pid" ] && kill -9 "$pid" 2>/dev/null
  rm -rf "$tmp"
}
trap finish EXIT
fail() {
  echo "start check FAILED: $*" >&2
  for f in "$tmp/console.log" "$tmp/data/.metadata/.log"; do
    [ -f "$f" ] && { echo "--- $f (end)" >&2; tail -n 60 "$f" >&2; }
  done
  exit 1
}

# fresh configuration area (a copy of config.ini) and instance area with the preferences the lifecycle
# reads at start: a database file that does not exist yet (opening it creates it), stored credentials
# (no login dialog) and no first-start auto-configuration wizard
db=startcheck
mkdir -p "$tmp/configuration" "$tmp/db" "$tmp/data/.metadata/.plugins/org.eclipse.core.runtime/.settings"
cp "$rt/configuration/config.ini" "$tmp/configuration/"
cat > "$tmp/data/.metadata/.plugins/org.eclipse.core.runtime/.settings/de.calmetro.skylog.datamanager.prefs" <<EOF
eclipse.preferences.version=1
NoAutoConfig=true
dataBaseFile=$tmp/db/$db
database.save.user.passwd=true
database.user=pilot
database.passwd=startcheck
EOF

SKYLOG_DATA="$tmp/data" SKYLOG_CONFIGURATION="$tmp/configuration" \
  "$here/skylog.sh" -consoleLog < /dev/null > "$tmp/console.log" 2>&1 &
pid=$!

win=
for _ in $(seq 1 240); do
  sleep 0.5
  kill -0 "$pid" 2>/dev/null || fail "the program ended during start"
  win=$(xdotool search --onlyvisible --name "\[$db\]" 2>/dev/null | head -n 1)
  [ -n "$win" ] && break
done
[ -n "$win" ] || fail "no main window titled with the database name after 120 s"
echo "start check: main window \"$(xdotool getwindowname "$win")\" is shown"
sleep 3

# File > Quit (F10 opens the first menu; Up wraps to its last item)
xdotool windowfocus --sync "$win" key F10 sleep 1 key Up sleep 0.5 key Return
for _ in $(seq 1 60); do
  kill -0 "$pid" 2>/dev/null || break
  sleep 0.5
done
kill -0 "$pid" 2>/dev/null && fail "the program did not end within 30 s after File > Quit"
wait "$pid"
rc=$?
pid=
[ "$rc" -eq 0 ] || fail "the program ended with exit status $rc"

[ -f "$tmp/db/$db.script" ] || fail "the database file $db was not created"
bad=$(grep -hnE 'Exception|[A-Za-z]Error\b|^[[:space:]]+at [A-Za-z]|A fatal error' \
  "$tmp/console.log" "$tmp/data/.metadata/.log" 2>/dev/null | head -n 20)
[ -z "$bad" ] || fail "exceptions in the log:
$bad"
echo "start check passed"
