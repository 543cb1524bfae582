#!/usr/bin/env bash
# Fails when an id that aapt gave a resource differs from the id the committed R.java holds.
# Usage: check-r-ids.sh GENERATED_R.java COMMITTED_R.java
[ -f "$1" ] && [ -f "$2" ] || { echo "missing $1 or $2"; exit 1; }
ids() { awk '/static final class [a-z]+/ { t = $5 } /int [A-Za-z0-9_]+=0x/ {
  sub(/.*int /, ""); sub(/;.*/, ""); print t "." $0 }' "$1" | sort; }
bad=$(comm -23 <(ids "$1") <(ids "$2"))
[ -z "$bad" ] && exit 0
echo "aapt gave ids that differ from R.java (pin them in res/values/public.xml):"; echo "$bad"; exit 1
