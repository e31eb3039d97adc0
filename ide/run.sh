#!/bin/sh
# Starts an Eclipse IDE from the bundles the build collected in ide/target/repository/plugins
# (build first, see README.md). usage: ide/run.sh [-debug <options file>] [-data <workspace>] [eclipse args]
T=$(cd "$(dirname "$0")" && pwd)/target; P=$T/repository/plugins; C=$T/ide-config
rm -rf "$C" && mkdir -p "$C"   # fresh configuration each launch: a reused one keeps a stale extension registry
for j in "$P"/*.jar; do
  case ${j##*/} in
    org.eclipse.osgi_*) F=$j; continue ;;
    org.eclipse.equinox.launcher_*) L=$j; continue ;;
    org.eclipse.core.runtime_*) s=@start ;;
    org.eclipse.equinox.common_*|org.apache.felix.scr_*|org.eclipse.equinox.event_*) s=@2:start ;;
    *) s= ;;
  esac
  B=${B:+$B,}reference:file:$j$s
done
printf 'osgi.framework=file:%s\nosgi.bundles=%s\neclipse.application=org.eclipse.ui.ide.workbench\n' "$F" "$B" > "$C/config.ini"
exec java $JAVA_OPTS -jar "$L" -configuration "$C" -data "$T/ide-workspace" -consoleLog "$@"
