# Werewolf tricks. A ledge (row 9) begins at column 9; below it narrow edges (11) at columns 5 and 8 of
# row 10 catch a hero running left off it in a span (94), over a werewolf in the pit (ground row 13)
# that cannot see him: DOWN drops him onto it (assassination). Then, on the ground, a tough werewolf to
# throw onto a sleeping one.
MAP = dict(w=70, h=15, areas=[(0, 0, 13, 69, 14), (0, 9, 9, 20, 9), (11, 5, 10, 5, 10), (11, 8, 10, 8, 10)])

LEVEL = dict(
    title='Moonlit pit', map=MAP,
    actors=[
        (0, (0x68, 0, 414, 215), []),                   # 0 hero, on the ledge
        (2, (0x29, 0, 168, 311), [100, 0, 0, 0]),       # 1 werewolf in the pit, under the edges
        (2, (0x29, 0, 700, 311), [200, 0, 0, 0]),      # 2 werewolf to throw: many blows survive
        (2, (0x49, 0, 610, 311, -12, -32, 12, 0), [10, 0, 0, 0]),  # 3 werewolf asleep: it only sees a hero it touches
        (14, (0x20, 4, 1600, 311), []),                # 4 level end
    ],
    texts=['The werewolves hunt by moonlight.', 'Hang on the edge, then drop on a werewolf.'])
