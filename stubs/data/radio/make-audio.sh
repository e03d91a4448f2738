#!/bin/sh
# Makes the radio stub's audio files: one small WAV per article of articles.tsv, its title and text
# spoken by espeak-ng (8 kHz mono, through sox), written to DIR/<ArticleID>.wav (files that exist are kept).
# usage: make-audio.sh DIR
set -e
dir=$1
data=$(dirname "$0")/articles.tsv
mkdir -p "$dir"
grep -v '^#' "$data" | while IFS='	' read -r id source recommend title text; do
  [ -n "$id" ] || continue
  [ -s "$dir/$id.wav" ] || espeak-ng -s 160 --stdout "$title. $text" | sox -t wav - -r 8000 -b 8 -c 1 "$dir/$id.wav"
done
