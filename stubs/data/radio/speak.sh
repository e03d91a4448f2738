#!/bin/sh
# Speaks TEXT into the WAV file FILE: espeak-ng, then sox to 8 kHz 8-bit mono (the stubs' audio format).
# usage: speak.sh TEXT FILE
set -e
espeak-ng -s 160 --stdout "$1" | sox -t wav - -r 8000 -b 8 -c 1 "$2"
